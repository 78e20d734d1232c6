package com.obdaro.android.mln.app.ui.article.controllers

import android.view.View
import android.widget.TextView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.impl.MediaItem

/**
 * Drives one natively drawn article view: its title, its card mode and whether it is the active one
 * on screen. Subclasses show the article's content.
 */
abstract class NativeController(val nativeView: View) {

    val titleView: TextView = nativeView.findViewById(R.id.native_title)
    val cardModePaddingView: View = nativeView.findViewById(R.id.card_mode_padding)

    /** In card mode the view is a tappable card in a list rather than the full article. */
    var isCardMode = false

    open fun bind(article: Article, subcategory: Subcategory) {}

    open fun unbind() {}

    open fun setActive(shouldBeActive: Boolean) {}

    abstract fun setCardMode(shouldBeCard: Boolean, footerListener: View.OnClickListener)

    /** Shows [title] in [titleView], which is hidden without one. */
    fun configureTitle(titleView: TextView, title: String?) {
        titleView.text = title
        titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /** Records in the session that the user viewed the media item [title] of [subcategory]. */
    fun recordViewEvent(category: Category, subcategory: Subcategory, title: String, type: MediaItem.MediaType) {
        val session = MobileLocalNews.getSession()
        session.record(session.eventFactory.createMediaViewEvent(category.name, subcategory.name, title, type))
    }
}
