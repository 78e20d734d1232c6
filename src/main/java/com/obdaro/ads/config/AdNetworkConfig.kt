/*
 * Models each ad network's settings as a subclass of one sealed base, so a `when` over
 * AdNetworkConfig can cover every network without an else branch. Each subclass passes its fixed
 * NetworkType tag to the base constructor and supplies its own id.
 */
package com.obdaro.ads.config

import com.obdaro.ads.config.constants.NetworkType

/**
 * The type comes from each subclass's constructor call, so it always matches the subclass that was
 * built.
 */
sealed class AdNetworkConfig(
    val type: NetworkType
) {
    abstract val id: String

    /**
     * appOpenTemplateId is the only parameter with a default, so callers may omit it, but
     * headerNetworkId must still be passed, even as null.
     */
    data class DFP(
            override val id: String,
            val adUnitId: String,
            val bannerRotationDelay: Int,
            val appOpenTemplateId: String? = null,
            val headerNetworkId: String?,
            val attachAdId: Boolean,
            val attachLocation: Boolean,
            val timeOut: Int
    ) : AdNetworkConfig(NetworkType.DFP)

    data class MLN(
            override val id: String,
            val requestUrl: String,
            val clickUrl: String,
            val impressionUrl: String,
            val bannerRotationDelay: Int,
            val timeOut: Int
    ) : AdNetworkConfig(NetworkType.MLN)

    data class Facebook(
            override val id: String,
            val placement: String,
            val timeOut: Int
    ) : AdNetworkConfig(NetworkType.FACEBOOK)

    data class Nativo(
            override val id: String,
            val sectionUrls: Map<String, String>,
            val timeOut: Int
    ) : AdNetworkConfig(NetworkType.NATIVO)

    /**
     * Vast is the only subclass here without a timeOut value.
     */
    data class Vast(
            override val id: String,
            val url: String,
            val headerNetworkId: String?
    ) : AdNetworkConfig(NetworkType.VAST)

    data class Taboola(
            override val id: String,
            val publisher: String,
            val mode: String,
            val placement: String,
            val pageType: String,
            val targetType: String,
            val timeOut: Int
    ) : AdNetworkConfig(NetworkType.TABOOLA)
}
