/*
 * Requests an app-open ad from the MLN ad service and emits it only once its image has been
 * fetched, so a response is never delivered before its image is loaded.
 */
package com.obdaro.android.mln.ads.mediation.mln

import android.content.Context
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.networks.mln.MlnAd
import com.obdaro.android.mln.ads.networks.mln.MlnAdService
import com.obdaro.android.tools.picasso.CompletablePicassoFetch
import rx.Completable
import rx.Observable

internal class MlnAppOpenRequest(
  override val timeOut: Int?,
  private val adService: MlnAdService
) : AdRequest.AppOpen() {

  override val name: String = ""

  override fun requestAd(
    context: Context,
    targeting: AdTargeting
  ): Observable<AdResponse.AppOpen> = adService.requestOpen(targeting)
      .map(::Response)
      // emit the response only after its image has been prefetched
      .flatMap { it.onPrefetchAdContent().andThen(Observable.just(it)) }

  class Response(private val openAd: MlnAd.Open) : AdResponse.AppOpen {
    override val imageUrl: String
      get() = openAd.imageUrl
    override val callToAction: String
      get() = openAd.callToAction

    /**
     * Impression and click tracking are delegated to the MlnAd; the Context is only passed on for
     * clicks.
     */
    override fun recordImpression(context: Context) = openAd.onImpression()
    override fun handleClick(
      context: Context,
      clickedComponent: String?
    ) = openAd.onClick(context)

    /**
     * Fetches the image URL through Picasso; if the fetch fails, the andThen chain in requestAd
     * errors instead of emitting the response.
     */
    override fun onPrefetchAdContent(): Completable = CompletablePicassoFetch.fetch(imageUrl)
  }
}
