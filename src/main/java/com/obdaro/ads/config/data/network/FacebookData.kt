/*
 * Holds the Facebook placement and timeout from JSON and builds AdNetworkConfig.Facebook. A
 * missing placement throws ParseIssue.Error, which AdNetworkData.parse records. The timeout falls
 * back through parseTimeOut.
 */
package com.obdaro.ads.config.data.network

import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.HeaderNetworkConfig
import com.obdaro.ads.config.ParseIssue
import com.google.gson.annotations.Expose

internal data class FacebookData(
    @Expose
    val placement: String?,
    @Expose
    val timeOut: String?
): AdNetworkData.TypedNetworkData {
    override fun createConfig(id: String, headerNetworks: Map<String, HeaderNetworkConfig>): AdNetworkConfig? {
        val placement = this.placement
            ?: throw ParseIssue.Error(ParseIssue.Reason.NETWORK_FACEBOOK_MISSING_REQ_CONFIG, data = this)
        return AdNetworkConfig.Facebook(id, placement, parseTimeOut(timeOut))
    }
}
