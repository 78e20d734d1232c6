/*
 * Turns the deserialized MLN network block into an AdNetworkConfig.MLN, or rejects it with a
 * ParseIssue error when any of its three URLs is missing.
 */
package com.obdaro.ads.config.data.network

import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.HeaderNetworkConfig
import com.obdaro.ads.config.ParseIssue
import com.google.gson.annotations.Expose

internal data class MlnData(
    @field:Expose val requestUrl: String?,
    @field:Expose val clickUrl: String?,
    @field:Expose val impressionUrl: String?,
    @field:Expose val bannerRotationDelay: Int?,
    @field:Expose val timeOut: String?
) : AdNetworkData.TypedNetworkData {
  override fun createConfig(id: String, headerNetworks: Map<String, HeaderNetworkConfig>): AdNetworkConfig? {
    val request = requestUrl
    val click = clickUrl
    val impression = impressionUrl

    // All three URLs are required. One missing value fails the whole network instead of giving a
    // partial config, and this data object is attached as the cause.
    if (request == null || click == null || impression == null) {
      throw ParseIssue.Error(ParseIssue.Reason.NETWORK_MLN_MISSING_REQ_CONFIG, cause = this)
    }

    return AdNetworkConfig.MLN(
        id,
        request,
        click,
        impression,
        bannerRotationDelay ?: 30,
        parseTimeOut(timeOut)
    )
  }
}
