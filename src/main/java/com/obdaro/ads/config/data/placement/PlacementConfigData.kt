/*
 * Turns one raw placement into a PlacementConfig by resolving each waterfall entry's network id
 * against the parsed network map, keeping the waterfall's order.
 */
package com.obdaro.ads.config.data.placement

import com.obdaro.ads.config.AdGsonAdapter
import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.ParseIssue
import com.obdaro.ads.config.PlacementConfig
import com.obdaro.ads.config.constants.PlacementId
import com.obdaro.ads.config.data.network.DfpData
import com.google.gson.JsonElement
import com.google.gson.annotations.Expose

/**
 * Raw placement: its waterfall of network ids, each with an optional request parameter.
 */
internal data class PlacementConfigData(
    @Expose val waterfall: List<Entry?>?
) {
  data class Entry(
      @Expose val networkId: String?,
      @Expose val parameter: JsonElement?
  )

  /** Null when no entry names a known network. */
  fun createConfig(
      state: AdGsonAdapter.ParseState,
      placementId: PlacementId,
      networkMap: Map<String, AdNetworkConfig>
  ): PlacementConfig? {
    /**
     * Null entries are skipped silently; an unknown or missing network id records an issue and
     * drops only that entry.
     */
    val entries = waterfall.orEmpty().filterNotNull().mapNotNull { entry ->
      val network = networkMap[entry.networkId]
      if (network == null) {
        state.addIssue(ParseIssue.Reason.PLACEMENT_INVALID_NETWORK_ID, entry.networkId)
        return@mapNotNull null
      }
      // A parameter is parsed only for DFP networks; for any other network it is ignored and the
      // entry has none.
      val parameter = entry.parameter
          ?.takeIf { network is AdNetworkConfig.DFP }
          ?.let { DfpData.parseParameter(state.context, it) }
      PlacementConfig.Entry(network, parameter)
    }
    /**
     * A waterfall whose every id is unknown records one issue per entry and then this one.
     */
    if (entries.isEmpty()) {
      state.addIssue(ParseIssue.Reason.PLACEMENT_EMPTY_CONFIG, placementId)
      return null
    }
    return PlacementConfig(entries)
  }
}
