/*
 * Loads a Facebook native ad for mixed-mode slots and wraps it with a view holder, so it can be
 * shown either as a standalone view or as stream data. The request emits one Response for each
 * native ad the loader emits. The Response binds the ad into the holder's view only when onResume
 * is called, so the view stays empty until then.
 */
package com.obdaro.android.mln.ads.mediation.facebook

import android.content.Context
import android.view.View
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.networks.facebook.FacebookNativeOnSubscribe
import com.obdaro.android.mln.ads.networks.facebook.FacebookStreamAdViewHolder
import com.obdaro.android.mln.ads.networks.facebook.FacebookStreamData
import com.facebook.ads.NativeAd
import com.ixrotor.android.mln.kotlin.extensions.CheckedWeakRef
import com.ixrotor.android.mln.streams.adapter.StreamData
import rx.Observable

internal class FacebookMixedAdRequest(
  private val placementId: String,
  override val timeOut: Int?
): AdRequest.MixedMode() {

  override val name: String = placementId

  override fun requestAd(
      context: Context,
      targeting: AdTargeting
  ): Observable<AdResponse.Mixed> {
    // Only the holder creation goes through the weak reference; the ad load itself receives the
    // context directly.
    val contextRef by CheckedWeakRef(context)
    return FacebookNativeOnSubscribe.requestNativeAd(context, placementId)
        .map { nativeAd ->
          val holder = FacebookStreamAdViewHolder.create(contextRef)
          Response(holder, nativeAd)
        }
  }

  class Response(
      private val holder: FacebookStreamAdViewHolder,
      val ad: NativeAd
  ) : AdResponse.Mixed {

    override val isResizeable: Boolean = true

    override val requiresDisclaimer: Boolean = false

    override val adView: View
      get() = holder.itemView

    override fun setTint(tint: Int) {
      holder.setTint(tint)
    }

    override fun onPause() = Unit

    override fun onResume() {
      holder.setNativeAd(ad)
    }

    override fun onDestroy() = Unit

    /**
     * Builds fresh stream data from the same ad, independent of the holder and its view.
     */
    override fun getStreamData(wideLayout: Boolean): StreamData {
      return FacebookStreamData(
          ad,
          wideLayout
      )
    }
  }
}
