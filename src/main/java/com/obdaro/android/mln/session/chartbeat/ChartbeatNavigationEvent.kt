/*
 * Supplies category and subcategory names, either possibly null, for navigation tracking.
 */
package com.obdaro.android.mln.session.chartbeat

interface ChartbeatNavigationEvent {
    fun getCategoryName(): String?

    fun getSubcategoryName(): String?
}
