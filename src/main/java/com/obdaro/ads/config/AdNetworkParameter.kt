package com.obdaro.ads.config

/**
 * A placement's request parameter for its network.
 */
sealed class AdNetworkParameter {

    sealed class Dfp : AdNetworkParameter() {
        data class Display(val adSizes: List<AdSize>) : Dfp()

        data object Native : Dfp()

        enum class AdSize { BANNER, RECTANGLE }
    }
}
