package com.obdaro.android.mln.ads.views.stream

import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.obdaro.android.mln.R

object StreamAdUtils {

    /** Styles a stream ad for a dark stream: dark card, light text. */
    @JvmStatic
    fun invertStreamAd(card: CardView, vararg texts: TextView?) {
        card.setCardBackgroundColor(ContextCompat.getColor(card.context, R.color.stream_ad_inverted_card))
        val textColor = ContextCompat.getColor(card.context, R.color.stream_ad_inverted_text)
        texts.forEach { it?.setTextColor(textColor) }
    }
}
