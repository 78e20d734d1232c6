/*
 * Describes an article scroll as a view event that also feeds Google Analytics. It uses the
 * category Navigation and the action Scrolled Article, a subcategory/name label, and the scroll
 * count as the value.
 */
package com.obdaro.android.mln.session.events.view

import com.obdaro.android.mln.session.google.analytics.GoogleAnalyticsEvent
import com.obdaro.mlndata.content.SubcategoryType
import com.google.common.base.Optional

import org.threeten.bp.Instant

class ArticleScrollEvent(timestamp: Instant, type: SubcategoryType, name: String, private val scrollCount: Long) : ViewEvent(timestamp, "Scrollable Article"), GoogleAnalyticsEvent {

    /**
     * Built once at construction. For example, a type displayed as "News" with the name "Budget"
     * gives "News/Budget".
     */
    private val label = SubcategoryType.getDisplayableName(type) + "/" + name

    override fun getEventCategory(): String {
        return "Navigation"
    }

    override fun getEventAction(): String {
        return "Scrolled Article"
    }

    override fun getEventLabel(): String {
        return label
    }

    override fun getEventValue(): Optional<Long> {
        return Optional.of(scrollCount)
    }
}
