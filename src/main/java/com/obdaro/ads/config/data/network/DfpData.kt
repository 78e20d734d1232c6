/*
 * Holds DFP settings read from JSON and turns them into AdNetworkConfig.DFP, filling defaults for
 * the optional fields. A missing ad unit id throws ParseIssue.Error, which AdNetworkData.parse
 * catches and records. The companion helper works on a separate request parameter element. It
 * yields a Display parameter with parsed sizes, a Native marker, or null.
 */
package com.obdaro.ads.config.data.network

import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.AdNetworkParameter
import com.obdaro.ads.config.HeaderNetworkConfig
import com.obdaro.ads.config.ParseIssue
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The JSON key "id" fills adUnitId, which is separate from the network id passed to createConfig.
 */
internal data class DfpData(
    @Expose
    @SerializedName("id")
    val adUnitId: String?,
    @Expose
    val appOpenTemplateId: String?,
    @Expose
    val bannerRotationDelay: Int?,
    @Expose
    val headerNetworkId: String?,
    @Expose
    val attachAdId: Boolean?,
    @Expose
    val attachLocation: Boolean?,
    @Expose
    val timeOut: String?
) : AdNetworkData.TypedNetworkData {

    private data class RequestParamData(
        @Expose
        val adType: String?,
        @Expose
        val adSize: List<String>?
    )

    companion object {
        @JvmStatic
        fun parseParameter(context: JsonDeserializationContext, parameter: JsonElement): AdNetworkParameter.Dfp? {
            val data: RequestParamData? = context.deserialize(parameter, RequestParamData::class.java)
            // Lowercasing lets "Display" or "NATIVE" match; a missing element, missing type or any
            // other value gives null.
            return when (data?.adType?.toLowerCase()) {
                "display" -> {
                    // Null entries and strings for which parseSize returns null are dropped; if no
                    // size is left, the result is null rather than an empty Display.
                    data.adSize?.asSequence()
                        ?.filterNotNull()
                        ?.mapNotNull { parseSize(it) }
                        ?.toList()
                        ?.takeIf {
                            it.isNotEmpty()
                        }?.let {
                            AdNetworkParameter.Dfp.Display(it)
                        }
                }
                "native" -> AdNetworkParameter.Dfp.Native
                else -> null
            }
        }
    }

    override fun createConfig(id: String, headerNetworks: Map<String, HeaderNetworkConfig>): AdNetworkConfig? {
        val adUnitId = this.adUnitId
            ?: throw ParseIssue.Error(ParseIssue.Reason.NETWORK_DFP_MISSING_REQ_CONFIG, data = this)
        // With no delay in the JSON, 30 is used.
        val rotationDelay = this.bannerRotationDelay ?: 30
        // Only keep a header network id that refers to a known header network
        val headerNetworkId = this.headerNetworkId?.takeIf { headerNetworks.containsKey(it) }
        return AdNetworkConfig.DFP(
            id = id,
            adUnitId = adUnitId,
            bannerRotationDelay = rotationDelay,
            appOpenTemplateId = appOpenTemplateId,
            headerNetworkId = headerNetworkId,
            attachAdId = (this.attachAdId == true),
            attachLocation = (this.attachLocation == true),
            timeOut = parseTimeOut(timeOut)
        )
    }
}
