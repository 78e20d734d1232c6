/*
 * Supplies an article's link, title, section and author; any may be null.
 */
package com.obdaro.android.mln.session.chartbeat

interface ChartbeatArticleEvent {
    fun getLink(): String?

    fun getTitle(): String?

    fun getSection(): String?

    fun getAuthor(): String?
}
