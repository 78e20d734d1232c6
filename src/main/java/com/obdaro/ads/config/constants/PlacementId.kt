/*
 * Maps camelCase placement names from configuration to enum values; parse returns null for null or
 * unrecognised names.
 */
package com.obdaro.ads.config.constants

enum class PlacementId {
  APP_OPEN,
  IN_STREAM,
  BANNER,
  FOLD,
  FOOTER,
  BOTTOM,
  RELATED,
  /**
   * Parsed from the name "videoPlay", not "video".
   */
  VIDEO;

  companion object {

    @JvmStatic
    fun parse(name: String?): PlacementId? = when (name) {
      "appOpen" -> APP_OPEN
      "inStream" -> IN_STREAM
      "banner" -> BANNER
      "fold" -> FOLD
      "footer" -> FOOTER
      "bottom" -> BOTTOM
      "related" -> RELATED
      "videoPlay" -> VIDEO
      else -> null
    }
  }
}
