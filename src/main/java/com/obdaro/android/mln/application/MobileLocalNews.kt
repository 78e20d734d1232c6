/*
 * Process-wide setup and service lookup. onCreate builds each shared service once and stores it in
 * companion fields, and the static getters hand those services to Kotlin and Java callers. The
 * getters for network, session, push and ads read lateinit fields, so they work only after
 * onCreate has run; earlier calls throw. Shared preferences and the detected location are looked
 * up on each call rather than stored.
 */
package com.obdaro.android.mln.application

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import com.obdaro.android.mln.R
import com.obdaro.android.mln.push.PushModule
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.session.chartbeat.ChartbeatAnalyticRecorder
import com.obdaro.android.mln.session.comscore.ComscoreEventRecorder
import com.obdaro.mlndata.network.OkNetwork
import com.squareup.picasso.Picasso
import okhttp3.OkHttpClient
import org.threeten.bp.Clock
import timber.log.Timber

/**
 * The app: creates the network, Picasso, the analytics session, the push module and the ad module,
 * and offers them to the rest of the code.
 */
class MobileLocalNews : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first, since getDetectedLocation reads it.
        app = this
        Timber.plant(Timber.DebugTree())
        network = OkNetwork(OkHttpClient())
        try {
            Picasso.setSingletonInstance(Picasso.Builder(this).build())
        } catch (e: IllegalStateException) {
            // Only a second Application in the same process (tests) meets an existing one.
            Timber.w(e, "Picasso already set up")
        }
        val version = packageManager.getPackageInfo(packageName, 0).versionName ?: "1.0"
        session = MLNSession(this, getString(R.string.app_name), version, Clock.systemUTC(), listOf(
                ChartbeatAnalyticRecorder(this, getString(R.string.chartbeat_account_id), getString(R.string.chartbeat_domain)),
                ComscoreEventRecorder(getString(R.string.comscore_client_id), getString(R.string.comscore_publisher_secret))))
        // Registration makes the session receive every activity lifecycle callback, which it
        // forwards to each recorder.
        registerActivityLifecycleCallbacks(session)
        session.startSession()
        // Push opt-outs are kept in the same preferences file that getSharedPreferences returns.
        pushModule = PushModule(getSharedPreferences(this), resources.getStringArray(R.array.home_push_topics).toList())
        adModule = AdModule(this, network, getString(R.string.ad_config_url))
        // Subscribing starts the single cached config load; until that load succeeds, the ad
        // module serves from its empty config.
        adModule.load().subscribe()
    }

    companion object {
        private const val PREFS_NAME = "mln"

        private lateinit var app: MobileLocalNews
        private lateinit var network: OkNetwork
        private lateinit var session: MLNSession
        private lateinit var pushModule: PushModule
        private lateinit var adModule: AdModule

        @JvmStatic
        fun getSharedPreferences(context: Context): SharedPreferences =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        @JvmStatic
        fun getNetwork(): OkNetwork = network

        @JvmStatic
        fun getSession(): MLNSession = session

        @JvmStatic
        fun getPushModule(): PushModule = pushModule

        @JvmStatic
        fun getAdModule(): AdModule = adModule

        /** The last location the system knows, when the app may read it. */
        @JvmStatic
        fun getDetectedLocation(): Location? {
            // Without coarse location permission, this returns null instead of asking the system.
            if (ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return null
            }
            val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // May still be null when the system has no stored fix for the passive provider.
            return locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
        }
    }
}
