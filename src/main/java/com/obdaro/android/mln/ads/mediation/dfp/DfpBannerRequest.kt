/*
 * Requests a standard banner through the network's request builder, loads it into a
 * PublisherAdView and wraps that view as a banner response. The response exposes the view, the ad
 * unit id as its debug id and the configured rotation delay. It passes resume, pause and destroy
 * to the view.
 */
package com.obdaro.android.mln.ads.mediation.dfp

import android.content.Context
import android.view.View

import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.networks.dfp.requests.DfpAdViewOnSubscribe
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.ixrotor.android.mln.kotlin.extensions.CheckedWeakRef

import rx.Observable

class DfpBannerRequest internal constructor(
        override val timeOut: Int?,
        private val adUnitId: String,
        private val builder: DfpAdNetwork.RequestBuilder,
        private val rotationDelay: Int
) : AdRequest.Banner() {

    override val name: String = adUnitId

    override fun requestAd(context: Context, targeting: AdTargeting): Observable<AdResponse.Banner> {
        val contextRef by CheckedWeakRef(context)
        // The same single-size list is given to both the request builder and the ad view loader,
        // so the request and the view ask for the same size.
        val sizes = listOf(AdSize.BANNER)

        return builder.createRequestWithA9(context, targeting, sizes)
                .flatMapObservable { request -> DfpAdViewOnSubscribe.create(contextRef, adUnitId, sizes, request) }
                .map<AdResponse.Banner> { adView -> Response(adView, adUnitId, rotationDelay) }
    }

    class Response(
            private val publisherView: PublisherAdView,
            override val debugId: String,
            override val bannerRotationDelay: Int
    ) : AdResponse.Banner {

        override val adView: View
            get() = publisherView

        override fun onResume() = publisherView.resume()

        override fun onPause() = publisherView.pause()

        override fun onDestroy() = publisherView.destroy()
    }
}
