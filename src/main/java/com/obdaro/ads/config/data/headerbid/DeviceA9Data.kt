package com.obdaro.ads.config.data.headerbid

import com.obdaro.ads.config.HeaderNetworkConfig
import com.obdaro.ads.config.ParseIssue
import com.google.gson.annotations.Expose

/** An A9 header network's config: app key and slot id per ad size. Both required. */
internal data class DeviceA9Data(
    @Expose val appKey: String?,
    @Expose val slots: Map<String, String>?
) : HeaderNetworkData.TypedHeaderNetworkData {
  override fun createConfig(id: String): HeaderNetworkConfig? {
    if (appKey == null || slots == null) {
      throw ParseIssue.Error(ParseIssue.Reason.HEADER_A9_MISSING_REQ_CONFIG, data = this)
    }
    return HeaderNetworkConfig.A9(id, appKey, slots)
  }
}
