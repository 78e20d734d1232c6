/*
 * Creates a Vast config from a required URL and an optional header network reference, which is
 * checked against the known header networks.
 */
package com.obdaro.ads.config.data.network

import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.HeaderNetworkConfig
import com.obdaro.ads.config.ParseIssue
import com.google.gson.annotations.Expose

internal data class VastData(
    @field:Expose val url : String?,
    @field:Expose val headerNetworkId: String?
) : AdNetworkData.TypedNetworkData {
  override fun createConfig(id: String, headerNetworks: Map<String, HeaderNetworkConfig>): AdNetworkConfig? {
    if (url == null) {
      throw ParseIssue.Error(ParseIssue.Reason.NETWORK_VAST_MISSING_REQ_CONFIG, cause = this)
    }

    return AdNetworkConfig.Vast(
        id,
        url,
        headerNetworkId.takeIf {
          // The id is kept only if it is a key in headerNetworks. For example, "x" with a map
          // holding only "a" becomes null instead of failing.
          null != headerNetworkId && headerNetworks.contains(headerNetworkId)
        }
    )
  }
}
