/*
 * Builds Facebook Audience Network ad requests for the mediation layer, picking the request type
 * from the screen context. The nested Factory turns a generic config into this network: it checks
 * the config type, initializes the SDK with the application context, turns off video autoplay, and
 * returns an instance holding the placement and timeout. Every request this instance creates
 * copies those two values.
 */
package com.obdaro.android.mln.ads.mediation.facebook

import android.content.Context
import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.AdNetworkParameter
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.ads.headerbid.HeaderNetwork
import com.obdaro.android.mln.ads.mediation.AdManager
import com.obdaro.android.mln.ads.mediation.AdNetwork
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import com.google.common.base.MoreObjects
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import timber.log.Timber

class FacebookAdNetwork(
  val placementId: String,
  val timeOut: Int
) : AdNetwork.Stream, AdNetwork.MixedMode {

  override fun createStreamRequest(
    contextId: ContextId,
    param: AdNetworkParameter?
  ): AdRequest.Stream? {
    // FRONT_PAGE and CATEGORY get identical stream requests; any other context returns null, so
    // this network is skipped there. The param argument is not read.
    return when (contextId) {
      ContextId.FRONT_PAGE -> FacebookStreamAdRequest(placementId, timeOut)
      ContextId.CATEGORY -> FacebookStreamAdRequest(placementId, timeOut)
      else -> null
    }
  }

  override fun createMixedRequest(
    contextId: ContextId,
    param: AdNetworkParameter?
  ): AdRequest.MixedMode? {
    return when (contextId) {
      ContextId.ARTICLE -> FacebookMixedAdRequest(placementId, timeOut)
      else -> null
    }
  }

  override fun toString(): String {
    return MoreObjects.toStringHelper(this)
        .add("placementId", placementId)
        .toString()
  }

  class Factory(context: Context) : AdManager.NetworkFactory {
    private val contextRef: Context? by WeakRef(context)

    override fun createNetwork(
      networkConfig: AdNetworkConfig,
      headerNetworks: Map<String, HeaderNetwork>
    ): AdNetwork {
      val facebook = networkConfig as? AdNetworkConfig.Facebook
          ?: error("Unable to create FacebookAdNetwork from $networkConfig")

      // initialize returns Unit, so the let result is non-null and the error is thrown only when
      // the weakly held context is already gone.
      contextRef?.let {
        AudienceNetworkAds.initialize(it.applicationContext)
      } ?: error("Unable to initialize facebook without a valid context")

      Timber.d("Configuring facebook settings")
      AdSettings.setVideoAutoplay(false)
      AdSettings.setVideoAutoplayOnMobile(false)

      return FacebookAdNetwork(facebook.placement, facebook.timeOut)
    }
  }
}
