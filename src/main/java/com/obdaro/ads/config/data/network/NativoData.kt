/*
 * Builds a Nativo config from the Android section URL map, using a separate ParseIssue reason for
 * a missing map and for a map with no usable entries after filtering.
 */
package com.obdaro.ads.config.data.network

import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.HeaderNetworkConfig
import com.obdaro.ads.config.ParseIssue
import com.obdaro.ads.config.data.filterNotNull
import com.google.gson.annotations.Expose

internal data class NativoData(
    @field:Expose val sectionUrls: SectionUrls?,
    @field:Expose val timeOut: String?
) : AdNetworkData.TypedNetworkData {
  override fun createConfig(id: String, headerNetworks: Map<String, HeaderNetworkConfig>): AdNetworkConfig? {
    val android = sectionUrls?.android

    // A null sectionUrls, a null android map and an empty map all end up here.
    if (android.isNullOrEmpty()) {
      throw ParseIssue.Error(ParseIssue.Reason.NETWORK_NATIVO_MISSING_REQ_CONFIG, cause = this)
    }

    val sections = android.filterNotNull()

    // This is reached when filterNotNull left nothing, so the map was present but had no usable
    // sections.
    if (sections.isEmpty()) {
      throw ParseIssue.Error(ParseIssue.Reason.NETWORK_NATIVO_MISSING_SECTION_URLS, cause = this)
    }

    return AdNetworkConfig.Nativo(
        id,
        sections,
        parseTimeOut(timeOut)
    )
  }

  data class SectionUrls(
      @field:Expose
      val android: Map<String, String>?
  )
}
