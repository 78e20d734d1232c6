/*
 * Starts comScore analytics from a client id and a publisher secret, then reports foreground and
 * background changes as activities resume and pause. attach builds the publisher configuration and
 * starts Analytics. startSession only delegates to attach. The lifecycle callbacks do nothing
 * until attach has succeeded. The default uncaught-exception handler is captured before setup and
 * put back afterward.
 */
package com.obdaro.android.mln.session.comscore

import android.app.Activity
import android.content.Context

import com.comscore.Analytics
import com.comscore.PublisherConfiguration
import com.obdaro.android.mln.session.ReadableSessionInfo
import com.obdaro.android.mln.session.events.BaseEventRecorder
import com.google.common.base.Strings

import timber.log.Timber

class ComscoreEventRecorder(private val mClientId: String, private val mPublisherSecret: String) : BaseEventRecorder() {

    /**
     * Set only when attach gets both credentials and starts Analytics; it gates the lifecycle
     * notifications.
     */
    internal var isConfigured: Boolean = false

    override fun attach(context: Context, appName: String, appVersion: String) {
        val oldHandler = Thread.getDefaultUncaughtExceptionHandler()
        val appContext = context.applicationContext

        // An empty or null id or secret skips setup entirely and leaves isConfigured false.
        if (Strings.isNullOrEmpty(mClientId) || Strings.isNullOrEmpty(mPublisherSecret)) {
            // Logs the client id, but for the secret it logs only whether it is missing.
            Timber.d("Could not start comscore because part of config is invalid. ClientId:%s PubSecret missing:%s",
                    mClientId, Strings.isNullOrEmpty(mPublisherSecret))
        } else {
            val config = PublisherConfiguration.Builder()
                    .publisherId(mClientId)
                    .publisherSecret(mPublisherSecret)
                    .applicationName(appName)
                    .applicationVersion(appVersion)
                    .build()
            val clientConfig = Analytics.getConfiguration()
            clientConfig.addClient(config)
            Analytics.start(appContext)

            Timber.d("comScore configured and attached")
            isConfigured = true
        }

        // Restore the handler that was installed before comScore started
        if (null != oldHandler) {
            Thread.setDefaultUncaughtExceptionHandler(oldHandler)
        }
    }

    override fun startSession(context: Context, appName: String, appVersion: String, info: ReadableSessionInfo) {
        attach(context, appName, appVersion)
        Timber.d("comScore notified of app start")
    }

    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
        // Without configuration, pause and resume are passed only to the base recorder.
        if (isConfigured) {
            Analytics.notifyExitForeground()
        }
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        if (isConfigured) {
            Analytics.notifyEnterForeground()
        }
    }
}
