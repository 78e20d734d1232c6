/*
 * Renders the subscribed push topics as one row of buttons, one button per topic. Tapping a button
 * unsubscribes that topic through the push module. The holder supplies the row layout, and bind
 * fills it each time the item is shown.
 */
package com.obdaro.android.mln.app.ui.stream.pushtopic

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews

/**
 * The wide, horizontally scrolling row of the subscribed push [topics]; tapping one unsubscribes it.
 */
class ScrollableData(val topics: List<String>) : StreamData {
    override val isWide = true

    override fun getViewHolderFactory() = Holder.Factory

    override fun bind(holder: RecyclerView.ViewHolder) {
        val row = (holder as Holder).row
        // Holders are recycled, so the buttons from an earlier bind are dropped before the current
        // topics are added; without this, buttons would pile up in the row.
        row.removeAllViews()
        for (topic in topics) {
            row.addView(Button(row.context).apply {
                text = topic
                // Tapping stores the opt-out and emits the new subscribed list. The button itself
                // stays until the row is bound again.
                setOnClickListener { MobileLocalNews.getPushModule().setSubscribed(topic, false) }
            })
        }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val row: LinearLayout = itemView.findViewById(R.id.home_scroller_row)

        object Factory : ViewHolderFactory<Holder> {
            override fun getViewHolderType() = Holder::class.java

            override fun createViewHolder(parent: ViewGroup) = Holder(
                    LayoutInflater.from(parent.context).inflate(R.layout.home_item_scroller, parent, false))
        }
    }
}
