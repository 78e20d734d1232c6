/*
 * Serves the app's own ad server as a mediation network offering banner, app-open and stream
 * requests. The Factory builds one MlnAdService from the shared OkNetwork and the config's
 * request, impression and click URLs. Every request this network creates shares that service and
 * the configured timeout. Which request is returned depends only on the context id, and null means
 * this network has no ad for that slot.
 */
package com.obdaro.android.mln.ads.mediation.mln

import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.AdNetworkParameter
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.ads.headerbid.HeaderNetwork
import com.obdaro.android.mln.ads.mediation.AdManager
import com.obdaro.android.mln.ads.mediation.AdNetwork
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.networks.mln.MlnAdService
import com.obdaro.mlndata.network.OkNetwork
import timber.log.Timber

class MlnAdNetwork constructor(
  private val adService: MlnAdService,
  private val rotationDelay: Int,
  private val timeOut: Int
) : AdNetwork.Banner, AdNetwork.AppOpen, AdNetwork.Stream {

  override fun createBannerRequest(
    contextId: ContextId,
    param: AdNetworkParameter?
  ): AdRequest.Banner? = when (contextId) {
    // Banners go everywhere except APP_OPEN and MEDIA. For example, ARTICLE gets a banner carrying
    // the rotation delay, while APP_OPEN gets only an app-open request.
    ContextId.APP_OPEN,
    ContextId.MEDIA -> null.also {
      Timber.d("Unable to create banner request for %s", contextId)
    }

    else -> MlnBannerRequest(timeOut, adService, rotationDelay)
  }

  override fun createAppOpenRequest(
    contextId: ContextId,
    param: AdNetworkParameter?
  ): AdRequest.AppOpen? = when (contextId) {
    ContextId.APP_OPEN -> MlnAppOpenRequest(timeOut, adService)
    else -> {
      Timber.d("Unable to create native request for contextId %s", contextId)
      null
    }
  }

  override fun createStreamRequest(
    contextId: ContextId,
    param: AdNetworkParameter?
  ): AdRequest.Stream? = when (contextId) {
    // FRONT_PAGE maps to the BOX layout and CATEGORY to FEED; other contexts get no stream ad.
    ContextId.FRONT_PAGE -> MlnStreamRequest(
        timeOut,
        adService,
        MlnStreamRequest.StreamType.BOX
    )
    ContextId.CATEGORY -> MlnStreamRequest(
        timeOut,
        adService,
        MlnStreamRequest.StreamType.FEED
    )
    else -> null.also {
      Timber.d("Unable to create stream request for contextId %s", contextId)
    }
  }

  class Factory(private val network: OkNetwork) : AdManager.NetworkFactory {

    override fun createNetwork(
      networkConfig: AdNetworkConfig,
      headerNetworks: Map<String, HeaderNetwork>
    ): AdNetwork {
      // A config of any other type makes error throw IllegalStateException.
      val mln = networkConfig as? AdNetworkConfig.MLN
          ?: error("Unable to cast network config to MLN $networkConfig")

      val adService = MlnAdService(
          network,
          mln.requestUrl,
          mln.impressionUrl,
          mln.clickUrl
      )

      return MlnAdNetwork(
          adService,
          mln.bannerRotationDelay,
          mln.timeOut
      )
    }
  }
}
