package com.obdaro.android.mln.ads.mediation

import android.content.Context
import android.net.Uri
import android.view.View
import androidx.annotation.ColorInt
import com.ixrotor.android.mln.streams.adapter.StreamData
import rx.Completable

object AdResponse {
    interface Stream {
        fun getStreamData(wideLayout: Boolean): StreamData
    }

    interface AppOpen : Prefetchable {
        fun handleClick(context: Context, clickedComponent: String?)
        fun recordImpression(context: Context)
        val imageUrl: String
        val callToAction: String
    }

    interface Video {
        val vastTagUri: Uri
    }

    interface WebAd {
        fun onPause()
        fun onResume()
        fun onDestroy()
        val adView: View
    }

    interface Banner : WebAd {
        val bannerRotationDelay: Int
        val debugId: String
    }

    interface Mixed : WebAd, Stream {
        val requiresDisclaimer: Boolean
        val isResizeable: Boolean
        fun setTint(@ColorInt tint: Int)
    }

    interface Related : WebAd

    interface Prefetchable {
        fun onPrefetchAdContent(): Completable
    }
}
