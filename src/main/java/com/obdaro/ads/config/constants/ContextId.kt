/*
 * Maps camelCase context names from configuration to enum values; parse returns null for null or
 * unrecognised names.
 */
package com.obdaro.ads.config.constants

enum class ContextId {
  APP_OPEN,
  FRONT_PAGE,
  CATEGORY,
  ARTICLE,
  MEDIA;

  companion object {

    @JvmStatic
    fun parse(name: String?): ContextId? = when (name) {

      "appOpen" -> APP_OPEN
      "frontPage" -> FRONT_PAGE
      "category" -> CATEGORY
      "article" -> ARTICLE
      "media" -> MEDIA
      else -> null
    }
  }
}
