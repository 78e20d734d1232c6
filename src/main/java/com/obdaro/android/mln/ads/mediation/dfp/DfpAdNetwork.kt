/*
 * Serves DFP banner, app-open and mixed requests from one configured ad unit, each sharing the
 * config's timeout and one RequestBuilder. The factory checks that the config is DFP, resolves its
 * header network by id and hands both to the builder. The builder then makes the SDK request
 * either straight from targeting or after the header bidder's bids arrive.
 */
package com.obdaro.android.mln.ads.mediation.dfp

import android.content.Context
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.AdNetworkParameter
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.ads.headerbid.HeaderNetwork
import com.obdaro.android.mln.ads.mediation.AdManager
import com.obdaro.android.mln.ads.mediation.AdNetwork
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.mediation.AdTargeting
import rx.Single

/**
 * Google Ad Manager (DFP): banners, mixed native/display ads and, when the config names a
 * template, app-open ads, all from one ad unit.
 */
class DfpAdNetwork(
        private val config: AdNetworkConfig.DFP,
        private val requestBuilder: RequestBuilder
) : AdNetwork.Banner, AdNetwork.AppOpen, AdNetwork.MixedMode {

    /**
     * The placement parameter plays no part in banners.
     */
    override fun createBannerRequest(contextId: ContextId, param: AdNetworkParameter?): AdRequest.Banner =
            DfpBannerRequest(config.timeOut, config.adUnitId, requestBuilder, config.bannerRotationDelay)

    /**
     * Null when the config names no app-open template, which makes AdManager drop this network
     * from app-open waterfalls.
     */
    override fun createAppOpenRequest(contextId: ContextId, param: AdNetworkParameter?): AdRequest.AppOpen? =
            config.appOpenTemplateId?.let { DfpAppOpenRequest(config.timeOut, config.adUnitId, requestBuilder, it) }

    /**
     * A parameter that isn't a DFP one is passed on as null.
     */
    override fun createMixedRequest(contextId: ContextId, param: AdNetworkParameter?): AdRequest.MixedMode =
            DfpMixedAdRequest(config.timeOut, config.adUnitId, requestBuilder, param as? AdNetworkParameter.Dfp)

    /** Builds the SDK's requests: the targeting's key-values, and its location only when [attachLocation]. */
    class RequestBuilder(private val attachLocation: Boolean, private val headerNetwork: HeaderNetwork?) {

        // Built on subscription, with no bids.
        fun createRequest(context: Context, targeting: AdTargeting): Single<PublisherAdRequest> =
                Single.fromCallable { build(targeting, mapOf()) }

        /** As [createRequest], with the header network's bids for [sizes] added to the targeting. */
        fun createRequestWithA9(context: Context, targeting: AdTargeting, sizes: List<AdSize>): Single<PublisherAdRequest> =
                headerNetwork?.requestBids(context, sizes)?.map { bids -> build(targeting, bids) }
                        ?: createRequest(context, targeting)

        // Section key-values are added first, then each bid key with all its values; category
        // "sports" plus one bid key with two values adds two targeting keys. Location is sent only
        // when the config allows it and the targeting has one.
        private fun build(targeting: AdTargeting, bids: Map<String, List<String>>): PublisherAdRequest {
            val builder = PublisherAdRequest.Builder()
            targeting.customTargeting.forEach { (key, value) -> builder.addCustomTargeting(key, value) }
            bids.forEach { (key, values) -> builder.addCustomTargeting(key, values) }
            if (attachLocation) targeting.location?.let { builder.setLocation(it) }
            return builder.build()
        }
    }

    class Factory : AdManager.NetworkFactory {
        override fun createNetwork(networkConfig: AdNetworkConfig, headerNetworks: Map<String, HeaderNetwork>): AdNetwork {
            val dfp = networkConfig as? AdNetworkConfig.DFP
                    ?: error("Unable to create DfpAdNetwork from $networkConfig")
            // A header network id naming no parsed header network gives null, so requests go out
            // without bids.
            val headerNetwork = dfp.headerNetworkId?.let { headerNetworks[it] }
            return DfpAdNetwork(dfp, RequestBuilder(dfp.attachLocation, headerNetwork))
        }
    }
}
