/*
 * Turns one raw ad network entry from JSON into a typed AdNetworkConfig, or returns null after
 * recording a ParseIssue. parse maps the type string to a NetworkType, then uses the Gson context
 * from the shared ParseState to deserialize the config element into the matching TypedNetworkData
 * class. That object then builds the final config with the header network map. Problems are added
 * to the ParseState rather than thrown, so the caller only sees a config or null.
 */
package com.obdaro.ads.config.data.network

import com.obdaro.ads.config.AdGsonAdapter
import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.HeaderNetworkConfig
import com.obdaro.ads.config.ParseIssue
import com.obdaro.ads.config.constants.NetworkType
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.Expose

internal data class AdNetworkData(
    @Expose val id: String?,
    @Expose val type: String?,
    @Expose val config: JsonElement?
) {
    interface TypedNetworkData {
        fun createConfig(id: String, headerNetworks: Map<String, HeaderNetworkConfig>): AdNetworkConfig?

        // Falls back to 10 when the value is missing or not a number
        fun parseTimeOut(timeOut: String?): Int {
            return timeOut?.toIntOrNull() ?: 10
        }
    }

    fun parse(
        state: AdGsonAdapter.ParseState,
        headerBidConfig: Map<String, HeaderNetworkConfig>
    ): AdNetworkConfig? {
        val type = type?.let {
            try {
                // valueOf matches enum constant names exactly, so an unknown or differently cased
                // name becomes null and is reported below as a missing type.
                NetworkType.valueOf(it)
            } catch (e: IllegalArgumentException) {
                null
            }
        }
        return if (type == null || id == null) {
            state.addIssue(ParseIssue.Reason.NETWORK_MISSING_TYPE_OR_ID, this)
            null
        } else if (config == null) {
            state.addIssue(ParseIssue.Reason.NETWORK_MISSING_CONFIG, this)
            null
        } else {
            val context = state.context
            try {
                val networkContent: TypedNetworkData = when (type) {
                    NetworkType.DFP ->
                        context.deserialize(config, DfpData::class.java)
                    NetworkType.MLN ->
                        context.deserialize(config, MlnData::class.java)
                    NetworkType.FACEBOOK ->
                        context.deserialize(config, FacebookData::class.java)
                    NetworkType.VAST ->
                        context.deserialize(config, VastData::class.java)
                    NetworkType.NATIVO ->
                        context.deserialize(config, NativoData::class.java)
                    NetworkType.TABOOLA ->
                        context.deserialize(config, TaboolaData::class.java)
                }

                // The return inside apply exits parse with the built config, so only a null result
                // reaches the invalid-config issue.
                networkContent.createConfig(id, headerBidConfig)?.apply {
                    return this
                }
                state.addIssue(ParseIssue.Reason.NETWORK_INVALID_CONFIG, this)
                null
            } catch (e: ParseIssue.Error) {
                state.addIssue(e)
                null
            } catch (e: JsonSyntaxException) {
                state.addIssue(e, this)
                null
            }
        }
    }
}
