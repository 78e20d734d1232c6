package com.obdaro.ads.config

import com.obdaro.ads.config.constants.ContextId
import com.obdaro.ads.config.constants.PlacementId
import com.obdaro.mlndata.network.OkNetwork
import com.obdaro.mlndata.network.util.OkUtil
import com.google.gson.GsonBuilder
import okhttp3.HttpUrl
import rx.Single

/**
 * Result of fetching and parsing one ad config. Lookups never return null; an unknown context or
 * placement yields PlacementConfig.NONE.
 */
class AdConfiguration(
        val headerNetworks: Map<String, HeaderNetworkConfig>,
        val adNetworks: Map<String, AdNetworkConfig>,
        private val placements: Map<ContextId, Map<PlacementId, PlacementConfig>>,
        val parseErrors: List<ParseIssue>
) {
    companion object {
        @JvmStatic
        fun createErrorConfig(error: Throwable): AdConfiguration {
            return AdConfiguration(
                    headerNetworks = mapOf(),
                    adNetworks = mapOf(),
                    placements = mapOf(),
                    parseErrors = listOf(ParseIssue(ParseIssue.Reason.ERROR_CONFIG, ParseIssue.Phase.Init, null, error))
            )
        }

        /**
         * Checks if the given config is an error config.
         * An error config is created directly when an exception happens either obtaining the json or parsing the json.
         */
        @JvmStatic
        fun isErrorConfig(adConfiguration: AdConfiguration): Boolean {
            // Only the first issue is checked, so this relies on createErrorConfig putting
            // ERROR_CONFIG first and alone. A parsed config that records ERROR_CONFIG later is not
            // treated as an error config.
            return adConfiguration.parseErrors.firstOrNull()?.reason == ParseIssue.Reason.ERROR_CONFIG
        }

        /**
         * Create a configuration.
         * If there were any errors during parsing, they will be available in [AdConfiguration.parseErrors]
         * If there was an error during fetch, this will return an error config
         * (which can be detected by checking if [parseErrors] contains [ParseIssue.Reason.ERROR_CONFIG]).
         */
        @JvmStatic
        fun create(network: OkNetwork, host: String, appId: String): Single<AdConfiguration> {
            val configUrl = HttpUrl.Builder()
                    .scheme("https")
                    .host(host)
                    .addPathSegments("ad_config/v4/prod")
                    .addPathSegment("$appId.json")
                    .build().toString()
            return create(network, configUrl)
        }

        /**
         * Create a configuration from the given url.
         * If there were any errors during parsing, they will be available in [AdConfiguration.parseErrors]
         * If there was an error during fetch, this will return an error config
         * (which can be detected by checking if [parseErrors] contains [ParseIssue.Reason.ERROR_CONFIG]).
         */
        @JvmStatic
        fun create(network: OkNetwork, url: String): Single<AdConfiguration> {
            // With no arguments Gson excludes no modifiers, so transient and static fields are
            // read as well.
            val baseGson = GsonBuilder().excludeFieldsWithModifiers()
            val configGson = AdGsonAdapter.adapt(baseGson).create()
            // Fetch failures, parse failures and a response stream that does not emit exactly one
            // item all become an error config, so the Single always succeeds.
            return network.getUrl(url)
                    .compose(OkUtil.responseAsType(configGson, AdConfiguration::class.java))
                    .toSingle()
                    .onErrorReturn(::createErrorConfig)
        }

    }

    /**
     * Computed once. Example: contexts holding 2 and 3 placements give 5.
     */
    val totalPlacements by lazy { placements.asSequence().sumBy { it.value.size } }

    val allPlacements: Sequence<Map.Entry<ContextId, Map<PlacementId, PlacementConfig>>>
        get() = placements.asSequence()

    fun getPlacement(contextId: ContextId, placementId: PlacementId): PlacementConfig {
        val contextPlacements = placements[contextId]
        if (contextPlacements != null) {
            val placement = contextPlacements[placementId]
            if (placement != null)
                return placement
        }
        return PlacementConfig.NONE
    }
}
