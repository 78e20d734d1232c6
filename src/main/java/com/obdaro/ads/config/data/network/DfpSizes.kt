package com.obdaro.ads.config.data.network

import com.obdaro.ads.config.AdNetworkParameter.Dfp.AdSize

/** "320x50" is a banner, "300x250" a rectangle; other sizes aren't served (null). */
internal fun parseSize(size: String): AdSize? = when (size) {
  "320x50" -> AdSize.BANNER
  "300x250" -> AdSize.RECTANGLE
  else -> null
}
