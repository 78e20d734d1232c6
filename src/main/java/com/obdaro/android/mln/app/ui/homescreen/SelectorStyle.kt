/*
 * Turns the category list and the optional scroller, weather tile and ad into one ordered item
 * list, built fresh on each call. The flags fixed at construction shape the category tiles:
 * tilesWide sizes both those tiles and the ad, while tilesFlexible applies only to the tiles.
 */
package com.obdaro.android.mln.app.ui.homescreen

import com.google.common.base.Optional
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.app.ui.stream.pushtopic.ScrollableData
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.uri.MlnUri

/**
 * Builds the home stream below the alerts: the topic scroller, the weather tile, one tile per
 * category (sized by the style) and the front-page ad after the first row of tiles.
 */
class SelectorStyle(private val tilesWide: Boolean, private val tilesFlexible: Boolean) {

    fun getStreamList(
            categories: List<Category>,
            scrollable: ScrollableData?,
            frontPageBoxNativeAd: Optional<AdResponse.Stream>,
            showWeather: Boolean,
            weatherUri: MlnUri?,
            remover: StreamData.Remover
    ): List<StreamData> {
        val list = ArrayList<StreamData>()
        scrollable?.let { list.add(it) }
        if (showWeather && weatherUri != null) {
            list.add(HomeTileStreamData(SubcategoryType.getDisplayableName(SubcategoryType.WEATHER),
                    weatherUri.toString(), true, false, remover))
        }
        // This is the position after the first row of category tiles: a wide tile fills a row
        // alone, while two narrow tiles share one. With the scroller, the weather tile and narrow
        // tiles, 2 + 2 gives index 4.
        val adIndex = list.size + if (tilesWide) 1 else 2
        categories.mapTo(list) { category ->
            HomeTileStreamData(category.name, category.subcategories.joinToString { it.name },
                    tilesWide, tilesFlexible, remover)
        }
        if (frontPageBoxNativeAd.isPresent) {
            // With too few categories, that index would land past the end, so minOf appends the ad
            // instead. For example, index 4 with only three items in the list gives position 3.
            list.add(minOf(adIndex, list.size), frontPageBoxNativeAd.get().getStreamData(tilesWide))
        }
        return list
    }
}
