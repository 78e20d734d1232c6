/*
 * Requests a mixed-mode stream ad that is either a unified native ad or a display ad, chosen by
 * the network parameter. Native ads are loaded, dropped when they have no headline, and bound into
 * a newly created stream view holder when resumed. Display ads are loaded into a PublisherAdView
 * for the mapped sizes. Both paths start from the shared request builder and end in a Response
 * subclass, which exposes the view, resize and disclaimer flags, lifecycle calls and the
 * StreamData for the stream adapter.
 */
package com.obdaro.android.mln.ads.mediation.dfp

import android.content.Context
import android.util.Log
import android.view.View

import androidx.annotation.ColorInt

import com.obdaro.ads.config.AdNetworkParameter
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.networks.dfp.requests.DfpAdViewOnSubscribe
import com.obdaro.android.mln.ads.networks.dfp.requests.DfpUnifiedNativeAdOnSubscribe
import com.obdaro.android.mln.ads.networks.dfp.stream.DfpAdStreamData
import com.obdaro.android.mln.ads.networks.dfp.stream.DfpAdStreamDisplayData
import com.obdaro.android.mln.ads.networks.dfp.stream.DfpStreamAdViewHolder
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.ixrotor.android.mln.kotlin.extensions.CheckedWeakRef
import com.ixrotor.android.mln.streams.adapter.StreamData

import rx.Observable

class DfpMixedAdRequest internal constructor(
        override val timeOut: Int?,
        private val adUnitId: String,
        private val builder: DfpAdNetwork.RequestBuilder,
        private val param: AdNetworkParameter.Dfp?
) : AdRequest.MixedMode() {

    override val name: String = adUnitId

    override fun requestAd(context: Context, targeting: AdTargeting): Observable<AdResponse.Mixed> {
        return when (param) {
            is AdNetworkParameter.Dfp.Native -> nativeRequest(context, targeting)
            is AdNetworkParameter.Dfp.Display -> displayRequest(context, targeting, param.adSizes)
            // With no parameter the request falls back to a display ad with one RECTANGLE size,
            // which displayRequest maps to AdSize.MEDIUM_RECTANGLE.
            null -> displayRequest(context, targeting, listOf(AdNetworkParameter.Dfp.AdSize.RECTANGLE))
        }
    }

    private fun nativeRequest(context: Context, targeting: AdTargeting): Observable<AdResponse.Mixed> {
        val contextRef by CheckedWeakRef(context)
        return builder.createRequest(context, targeting)
                .flatMapObservable { adRequest -> DfpUnifiedNativeAdOnSubscribe.create(contextRef, adUnitId, adRequest) }
                .doOnNext { nativeAd -> Log.d("DfpMixedAdRequest", "Native ad loaded: ${nativeAd.headline}") }
                .filter { nativeAd -> nativeAd.headline != null }
                .map<AdResponse.Mixed> { nativeAd ->
                    val viewHolder = DfpStreamAdViewHolder.create(contextRef)
                    Response.Native(viewHolder, nativeAd)
                }
    }

    private fun displayRequest(context: Context,
                               targeting: AdTargeting,
                               adSizes: List<AdNetworkParameter.Dfp.AdSize>): Observable<AdResponse.Mixed> {
        val contextRef by CheckedWeakRef(context)
        // Maps configured sizes in order, for example [BANNER, RECTANGLE] becomes [AdSize.BANNER,
        // AdSize.MEDIUM_RECTANGLE]; the same list goes to both the request and the ad view loader.
        val dfpAdSizes = adSizes.map {
            when (it) {
                AdNetworkParameter.Dfp.AdSize.BANNER -> AdSize.BANNER
                AdNetworkParameter.Dfp.AdSize.RECTANGLE -> AdSize.MEDIUM_RECTANGLE
            }
        }
        return builder.createRequestWithA9(context, targeting, dfpAdSizes)
                .toObservable()
                .flatMap { request -> DfpAdViewOnSubscribe.create(contextRef, adUnitId, dfpAdSizes, request) }
                .map<AdResponse.Mixed> { Response.Display(it) }
    }

    sealed class Response : AdResponse.Mixed {

        class Native(private val holder: DfpStreamAdViewHolder, private val nativeAd: UnifiedNativeAd) : Response() {
            override val requiresDisclaimer: Boolean
                get() = false

            private val resizeable = true

            private var isBound = false

            override val isResizeable: Boolean
                get() = resizeable

            override val adView: View
                get() = holder.itemView

            override fun setTint(@ColorInt tint: Int) = holder.setTint(tint)

            /**
             * Copies the native ad's text fields into the holder and then hands it the ad itself;
             * the early return skips all of this when isBound is set.
             */
            override fun onResume() {
                if (isBound) return
                holder.setHeadline(nativeAd.headline)
                holder.setBody(nativeAd.body)
                holder.setCallToAction(nativeAd.callToAction)
                holder.setAdvertiser(nativeAd.advertiser)
                holder.setNativeAd(nativeAd)
            }

            override fun onPause() {
            }

            /**
             * Destroys the native ad; nothing here releases the holder or its views.
             */
            override fun onDestroy() = nativeAd.destroy()

            override fun getStreamData(wideLayout: Boolean): StreamData {
                return DfpAdStreamData.fromUnifiedNativeAd(nativeAd, wideLayout)
            }
        }

        class Display(override val adView: PublisherAdView) : Response() {

            /**
             * Display ads need a disclaimer and are not resizeable, the opposite of the Native
             * flags.
             */
            override val requiresDisclaimer: Boolean
                get() = true

            private var resizeable = false

            override val isResizeable: Boolean
                get() = resizeable

            override fun onResume() = adView.resume()

            override fun onPause() = adView.pause()

            override fun onDestroy() = adView.destroy()

            override fun setTint(tint: Int) {
                // no-op
            }

            override fun getStreamData(wideLayout: Boolean): StreamData {
                // The ad unit id is read back from the loaded view rather than taken from the
                // request.
                val adUnitId = adView.adUnitId
                return DfpAdStreamDisplayData(adView, adUnitId, wideLayout)
            }
        }
    }
}
