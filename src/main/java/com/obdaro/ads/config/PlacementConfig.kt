package com.obdaro.ads.config

/**
 * One placement's waterfall: the networks to ask, in order, each with its request parameter.
 */
class PlacementConfig(val waterfall: List<Entry>) {

    data class Entry(val network: AdNetworkConfig, val parameter: AdNetworkParameter?)

    companion object {
        @JvmField
        val NONE = PlacementConfig(listOf())
    }
}
