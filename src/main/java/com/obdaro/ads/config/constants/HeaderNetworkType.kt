/*
 * Names the kinds of header bidder; A9, carried by HeaderNetworkConfig.A9, is the only one.
 */
package com.obdaro.ads.config.constants

enum class HeaderNetworkType {
  A9
}
