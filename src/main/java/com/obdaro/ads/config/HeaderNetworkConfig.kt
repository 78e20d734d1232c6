package com.obdaro.ads.config

import com.obdaro.ads.config.constants.HeaderNetworkType

sealed class HeaderNetworkConfig(val type: HeaderNetworkType) {
    abstract val id: String

    /** slots: ad size ("320x50") to the A9 slot id. */
    data class A9(
            override val id: String,
            val appKey: String,
            val slots: Map<String, String>
    ) : HeaderNetworkConfig(HeaderNetworkType.A9)
}
