/*
 * Lists six ad network kinds; ParseIssue has a missing-config reason for each.
 */
package com.obdaro.ads.config.constants

enum class NetworkType {
  DFP,
  MLN,
  FACEBOOK,
  VAST,
  NATIVO,
  TABOOLA
}
