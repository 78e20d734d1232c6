package com.obdaro.android.mln.app.ui.homescreen

/**
 * The ways the home stream can lay out its category tiles.
 */
enum class SelectorStyleType {
    /** Two tiles a row, widened where needed to fill whole rows. */
    GRID,
    /** One tile a row; on a wide screen, two, like GRID. */
    LIST;

    companion object {
        /** The type named by [name] in any case; GRID for a null or unknown name. */
        fun parseStyle(name: String?): SelectorStyleType =
                values().firstOrNull { it.name.equals(name, ignoreCase = true) } ?: GRID

        fun createStyleForType(type: SelectorStyleType, useWideScreenLayout: Boolean): SelectorStyle = when (type) {
            GRID -> SelectorStyle(tilesWide = false, tilesFlexible = true)
            LIST -> SelectorStyle(tilesWide = !useWideScreenLayout, tilesFlexible = useWideScreenLayout)
        }
    }
}
