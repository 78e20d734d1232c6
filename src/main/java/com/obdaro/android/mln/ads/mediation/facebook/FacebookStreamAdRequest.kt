/*
 * Loads a Facebook native ad for stream slots and wraps each emitted ad in a Response whose only
 * job is to turn it into stream data for the adapter, sized by the wideLayout flag.
 */
package com.obdaro.android.mln.ads.mediation.facebook

import android.content.Context
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.networks.facebook.FacebookNativeOnSubscribe
import com.obdaro.android.mln.ads.networks.facebook.FacebookStreamData
import com.facebook.ads.NativeAd
import com.ixrotor.android.mln.streams.adapter.StreamData
import rx.Observable

internal class FacebookStreamAdRequest(
    private val placement: String,
    override val timeOut: Int?
) : AdRequest.Stream() {

  override val name: String = placement

  override fun requestAd(
      context: Context,
      targeting: AdTargeting
  ): Observable<AdResponse.Stream> {
    return FacebookNativeOnSubscribe.requestNativeAd(context, placement)
        .map(::Response)
  }

  class Response(val ad: NativeAd) : AdResponse.Stream {

    override fun getStreamData(wideLayout: Boolean): StreamData = FacebookStreamData(
        ad,
        wideLayout
    )
  }
}
