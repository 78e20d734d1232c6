/*
 * Converts one raw header-bidding entry into a HeaderNetworkConfig. The parsed type picks a data
 * class, the shared Gson context deserializes config into it, and that object builds the result
 * from id. Each failure is recorded on the ParseState and returns null instead of throwing.
 */
package com.obdaro.ads.config.data.headerbid

import com.obdaro.ads.config.AdGsonAdapter
import com.obdaro.ads.config.HeaderNetworkConfig
import com.obdaro.ads.config.ParseIssue
import com.obdaro.ads.config.constants.HeaderNetworkType
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.Expose

data class HeaderNetworkData(
  @Expose
  val id: String?,
  @Expose
  val type: String?,
  @Expose
  val config: JsonElement?
) {

  fun parse(state: AdGsonAdapter.ParseState): HeaderNetworkConfig? {
    // unknown type names are reported below as a missing type
    val networkType = type?.let { type ->
      try {
        // valueOf is case-sensitive and throws on unknown names, so those names become null here.
        HeaderNetworkType.valueOf(type)
      } catch (iae: IllegalArgumentException) {
        null
      }
    }
    return if (networkType == null || id == null) {
      state.addIssue(ParseIssue.Reason.HEADER_MISSING_TYPE_OR_ID, this)
      null
    } else {
      if (config == null) {
        state.addIssue(ParseIssue.Reason.HEADER_MISSING_CONFIG, this)
        null
      } else {
        try {
          // The when covers every HeaderNetworkType, so a new type needs a branch here.
          val dataType = when (networkType) {
              HeaderNetworkType.A9 -> DeviceA9Data::class.java
          }

          state.context.deserialize<TypedHeaderNetworkData>(config, dataType)
              .createConfig(id)

        } catch (e: ParseIssue.Error) {
          state.addIssue(e)
          null
        } catch (e: JsonSyntaxException) {
          state.addIssue(e, config)
          null
        }
      }
    }
  }

  interface TypedHeaderNetworkData {
    @Throws(ParseIssue.Error::class)
    fun createConfig(id: String): HeaderNetworkConfig?
  }
}
