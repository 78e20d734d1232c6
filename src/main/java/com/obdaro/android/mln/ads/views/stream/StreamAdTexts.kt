package com.obdaro.android.mln.ads.views.stream

import android.view.View
import android.widget.TextView
import com.obdaro.android.mln.R

/** The text views of R.layout.stream_ad_texts, which every native ad holder includes. */
class StreamAdTexts(view: View) {
    val headline: TextView = view.findViewById(R.id.ad_headline)
    val body: TextView = view.findViewById(R.id.ad_body)
    val callToAction: TextView = view.findViewById(R.id.ad_call_to_action)
    val advertiser: TextView = view.findViewById(R.id.ad_advertiser)
}
