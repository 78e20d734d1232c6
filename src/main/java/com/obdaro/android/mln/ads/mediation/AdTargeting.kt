package com.obdaro.android.mln.ads.mediation

import android.location.Location
import com.obdaro.mlndata.content.Subcategory

/**
 * What an ad slot shows beside: its section, the reader's location and the slot's size. With
 * [enableAds] false the slot asks no network.
 */
data class AdTargeting(
        val category: String? = null,
        val subcategory: String? = null,
        val location: Location? = null,
        val size: Size? = null,
        val enableAds: Boolean = true
) {
    data class Size(val width: Int, val height: Int)

    /** The key-values sent to the ad servers. */
    val customTargeting: Map<String, String>
        get() = listOfNotNull(category?.let { "category" to it }, subcategory?.let { "subcategory" to it }).toMap()

    /** For logs: the reader's location is left out. */
    fun toLoggable(): String = copy(location = null).toString()

    companion object {
        @JvmStatic
        fun fromSubcategory(subcategory: Subcategory?, location: Location?): AdTargeting =
                AdTargeting(subcategory?.parent?.id, subcategory?.id, location)
    }
}
