/*
 * Builds every configured ad network once and hands out mediators for placements. The init block
 * wraps each header network config, then creates each network through the factory registered for
 * its type, keyed by its config object. Each create method looks up the placement's waterfall and
 * asks every built network for the one request kind that method needs, so a network offering no
 * such kind is skipped.
 */
package com.obdaro.android.mln.ads.mediation

import com.obdaro.ads.config.AdConfiguration
import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.AdNetworkParameter
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.ads.config.constants.NetworkType
import com.obdaro.ads.config.constants.PlacementId
import com.obdaro.android.mln.ads.headerbid.HeaderNetwork
import timber.log.Timber

/**
 * Builds each configured network once, through the factory of its type, and hands out mediators
 * that run a placement's waterfall over those networks.
 */
class AdManager(private val config: AdConfiguration, factories: Map<NetworkType, NetworkFactory>) {

    /**
     * Receives the full header network map keyed by id; it may throw to reject a config.
     */
    interface NetworkFactory {
        fun createNetwork(networkConfig: AdNetworkConfig, headerNetworks: Map<String, HeaderNetwork>): AdNetwork
    }

    /**
     * Keyed by the config object that waterfall entries carry, so lookups rely on
     * AdNetworkConfig's equals.
     */
    private val networks: Map<AdNetworkConfig, AdNetwork>

    init {
        val headerNetworks = config.headerNetworks.mapValues { HeaderNetwork(it.value) }
        // A network whose factory is missing or throws is left out of every waterfall.
        networks = config.adNetworks.values.mapNotNull { networkConfig ->
            try {
                // error() throws IllegalStateException, so a type with no factory takes the same
                // skip path as a factory that throws.
                val factory = factories[networkConfig.type] ?: error("No factory for ${networkConfig.type}")
                networkConfig to factory.createNetwork(networkConfig, headerNetworks)
            } catch (e: Exception) {
                Timber.e(e, "Skipping ad network %s", networkConfig.id)
                null
            }
        }.toMap()
    }

    fun createVideoMediator(contextId: ContextId, targeting: AdTargeting): AdMediator<AdResponse.Video> =
            mediator(contextId, PlacementId.VIDEO, targeting) { network, param ->
                (network as? AdNetwork.Video)?.createVideoRequest(contextId, param)
            }

    fun createStreamMediator(contextId: ContextId, targeting: AdTargeting): AdMediator<AdResponse.Stream> =
            mediator(contextId, PlacementId.IN_STREAM, targeting) { network, param ->
                (network as? AdNetwork.Stream)?.createStreamRequest(contextId, param)
            }

    fun createBannerMediator(contextId: ContextId, targeting: AdTargeting): AdMediator<AdResponse.Banner> =
            mediator(contextId, PlacementId.BANNER, targeting) { network, param ->
                (network as? AdNetwork.Banner)?.createBannerRequest(contextId, param)
            }

    /**
     * App-open ads use a fixed context instead of one passed in.
     */
    fun createAppOpenMediator(targeting: AdTargeting): AdMediator<AdResponse.AppOpen> =
            mediator(ContextId.APP_OPEN, PlacementId.APP_OPEN, targeting) { network, param ->
                (network as? AdNetwork.AppOpen)?.createAppOpenRequest(ContextId.APP_OPEN, param)
            }

    fun createMixedMediator(contextId: ContextId, placementId: PlacementId, targeting: AdTargeting): AdMediator<AdResponse.Mixed> =
            mediator(contextId, placementId, targeting) { network, param ->
                (network as? AdNetwork.MixedMode)?.createMixedRequest(contextId, param)
            }

    /** The placement's waterfall, in order, without the networks that offer no such request. */
    private fun <AD> mediator(
            contextId: ContextId,
            placementId: PlacementId,
            targeting: AdTargeting,
            createRequest: (AdNetwork, AdNetworkParameter?) -> AdRequest<AD>?
    ): AdMediator<AD> {
        // For a video placement a DfpAdNetwork entry is dropped, since it implements no Video
        // interface; an entry whose network failed to build is dropped too, as is one whose
        // request factory returns null.
        val waterfall = config.getPlacement(contextId, placementId).waterfall.mapNotNull { entry ->
            networks[entry.network]?.let { createRequest(it, entry.parameter) }
        }
        return AdMediator(waterfall, targeting)
    }
}
