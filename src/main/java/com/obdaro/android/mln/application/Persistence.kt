package com.obdaro.android.mln.application

import android.content.SharedPreferences

/**
 * The app's own settings in its shared preferences.
 */
object Persistence {
    private const val KEY_WEATHER_BANNER = "debug.weather_banner"
    private const val KEY_HOME_SCROLLER = "home.show_scroller"

    @JvmStatic
    fun setDebugWeatherBannerOverride(prefs: SharedPreferences, show: Boolean) {
        prefs.edit().putBoolean(KEY_WEATHER_BANNER, show).apply()
    }

    /** Whether the home screen shows the weather tile; shown until turned off. */
    @JvmStatic
    fun getDebugWeatherBannerOverride(prefs: SharedPreferences): Boolean = prefs.getBoolean(KEY_WEATHER_BANNER, true)

    /** Whether the home screen shows the push-topic scroller; shown unless the user hid it. */
    @JvmStatic
    fun getShouldShowHomeScreenScroller(prefs: SharedPreferences): Boolean = prefs.getBoolean(KEY_HOME_SCROLLER, true)
}
