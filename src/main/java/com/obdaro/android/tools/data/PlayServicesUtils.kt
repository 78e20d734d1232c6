package com.obdaro.android.tools.data

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

/**
 * Class containing utility methods relating to the Google Play Services.
 */
class PlayServicesUtils {

    companion object {

        /**
         * Checks to see if google play services are available.
         */
        @JvmStatic
        fun isGooglePlayServicesAvailable(context: Context) : Boolean {
            // Any result other than SUCCESS counts as unavailable, including states the user could
            // resolve by updating.
            return GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        }

    }

}
