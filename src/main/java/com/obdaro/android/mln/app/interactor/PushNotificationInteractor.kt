/*
 * Holds at most one subscription to the push module's messages. monitorAlerts cancels any earlier
 * subscription before subscribing anew, and endMonitoring cancels it. Until then, each message
 * goes to the receiver on the main thread.
 */
package com.obdaro.android.mln.app.interactor

import com.obdaro.android.mln.content.data.PushMessage
import com.obdaro.android.mln.push.PushModule
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * Hands each push the [pushModule] receives to one [Receiver], on the main thread, while monitoring.
 */
class PushNotificationInteractor(private val pushModule: PushModule) {
    /**
     * Null whenever no receiver is being fed.
     */
    private var subscription: Subscription? = null

    fun monitorAlerts(receiver: Receiver) {
        // Cancelling first means calling this twice does not send each push to two receivers.
        endMonitoring()
        // observeOn moves delivery to the main thread whatever thread the messages arrive on.
        subscription = pushModule.messages
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { receiver.onNewPush(it) }
    }

    fun endMonitoring() {
        subscription?.unsubscribe()
        // Clearing the field makes repeated endMonitoring calls harmless.
        subscription = null
    }

    /**
     * Implemented by whoever shows alerts.
     */
    interface Receiver {
        fun onNewPush(message: PushMessage)
    }
}
