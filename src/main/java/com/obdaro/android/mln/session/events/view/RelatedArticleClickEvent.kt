/*
 * Records a related-article tap as a generic Navigation event. Its label joins the subcategory
 * name and the given label with a slash, for example "Sports/Final".
 */
package com.obdaro.android.mln.session.events.view

import com.obdaro.android.mln.session.events.generic.GenericRecordableEvent
import com.obdaro.mlndata.content.Subcategory

import org.threeten.bp.Instant

class RelatedArticleClickEvent(timestamp: Instant, subcat: Subcategory, label: String) : GenericRecordableEvent(timestamp, "Navigation", "Related Article Click", subcat.name + "/" + label)
