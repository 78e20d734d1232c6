/*
 * Loads an app-open ad as a custom template ad and turns it into a response with a call-to-action
 * text and an image URL. requestAd builds the ad request through the shared request builder. It
 * hands that request to DfpTemplateAdOnSubscribe with the ad unit and template ids, and maps each
 * loaded ad through Response.create. The response can prefetch its image through Picasso, and it
 * forwards impression and click reporting to the template ad it wraps.
 */
package com.obdaro.android.mln.ads.mediation.dfp

import android.content.Context

import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.networks.dfp.requests.DfpTemplateAdOnSubscribe
import com.obdaro.android.tools.picasso.CompletablePicassoFetch
import com.google.android.gms.ads.formats.NativeCustomTemplateAd
import com.ixrotor.android.mln.kotlin.extensions.CheckedWeakRef

import rx.Completable
import rx.Observable

class DfpAppOpenRequest internal constructor(
        override val timeOut: Int?,
        private val adUnitId: String,
        private val requestBuilder: DfpAdNetwork.RequestBuilder,
        private val templateId: String
) : AdRequest.AppOpen() {

    override val name: String = adUnitId

    override fun requestAd(context: Context, targeting: AdTargeting): Observable<AdResponse.AppOpen> {
        // This is a delegated local property, so every read inside the lambda below goes through
        // CheckedWeakRef's getter instead of holding the context directly.
        val contextRef by CheckedWeakRef(context)

        return requestBuilder
                .createRequest(context, targeting)
                .flatMapObservable { adRequest ->
                    DfpTemplateAdOnSubscribe.create(contextRef, adUnitId, templateId, adRequest)
                }
                .map<AdResponse.AppOpen>(Response.Companion::create)
    }

    class Response(
            private val nativeAd: NativeCustomTemplateAd,
            override val callToAction: String,
            override val imageUrl: String
    ) : AdResponse.AppOpen {

        override fun onPrefetchAdContent(): Completable = CompletablePicassoFetch.fetch(imageUrl)

        override fun recordImpression(context: Context) = nativeAd.recordImpression()

        override fun handleClick(context: Context, clickedComponent: String?) = nativeAd.performClick(clickedComponent)

        companion object {

            private const val CALL_TO_ACTION_ATTR = "CallToAction"
            private const val IMAGE_URL_ATTR = "PhoneImage"
            // Both assets are required: a blank call-to-action such as "  " or a blank image URI
            // string becomes null and then an IllegalArgumentException.
            fun create(nativeAd: NativeCustomTemplateAd): Response {
                var callToAction: String? = null
                var imageUrl: String? = null
                val availableAssets = nativeAd.availableAssetNames.toSet()
                if (availableAssets.contains(CALL_TO_ACTION_ATTR)) {
                    callToAction = nativeAd.getText(CALL_TO_ACTION_ATTR)?.takeIf { !it.isBlank() }?.toString()
                }
                if (availableAssets.contains(IMAGE_URL_ATTR)) {
                    imageUrl = nativeAd.getImage(IMAGE_URL_ATTR).uri.toString().takeIf(String::isNotBlank)
                }
                return Response(nativeAd,
                        callToAction ?: throw IllegalArgumentException("AppOpen ad is missing call to action attr"),
                        imageUrl ?: throw IllegalArgumentException("AppOpen ad is missing image Url"))
            }
        }
    }
}
