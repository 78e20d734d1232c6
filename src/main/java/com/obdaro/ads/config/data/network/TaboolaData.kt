/*
 * Checks the Android Taboola settings and maps them to AdNetworkConfig.Taboola. timeOut is the
 * only optional field and is handed to parseTimeOut.
 */
package com.obdaro.ads.config.data.network

import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.HeaderNetworkConfig
import com.obdaro.ads.config.ParseIssue
import com.google.gson.annotations.Expose

internal data class TaboolaData(
    @field:Expose val android: Config?
) : AdNetworkData.TypedNetworkData {
  override fun createConfig(id: String, headerNetworks: Map<String, HeaderNetworkConfig>): AdNetworkConfig? {
    val config = android

    // The safe call makes a missing android block fail the same check as any missing field. Past
    // this point all five strings are non-null and are passed on directly.
    if (config?.publisher == null || config.mode == null || config.placement == null
        || config.pageType == null || config.targetType == null) {
      throw ParseIssue.Error(ParseIssue.Reason.NETWORK_TABOOLA_MISSING_REQ_CONFIG, cause = this)
    }

    return AdNetworkConfig.Taboola(
        id,
        config.publisher,
        config.mode,
        config.placement,
        config.pageType,
        config.targetType,
        parseTimeOut(config.timeOut)
    )
  }

  /**
   * Mirrors the android object of the Taboola entry. Each field is nullable so that createConfig
   * decides which ones are required.
   */
  data class Config(
      @field:Expose
      val publisher: String?,

      @field:Expose
      val mode: String?,

      @field:Expose
      val placement: String?,

      @field:Expose
      val pageType: String?,

      @field:Expose
      val targetType: String?,

      @field:Expose
      val timeOut: String?
  )
}
