package com.obdaro.android.mln.app.ui.stream.data

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.obdaro.android.mln.R

/**
 * The plain holder of the home stream's text items: a title, an optional second line and a dismiss button.
 */
class TextItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val title: TextView = itemView.findViewById(R.id.home_item_title)
    val subtitle: TextView = itemView.findViewById(R.id.home_item_subtitle)
    val dismiss: Button = itemView.findViewById(R.id.home_item_dismiss)

    /** A null [titleText] hides the item's content, leaving it no height. */
    fun show(titleText: CharSequence?, subtitleText: CharSequence?, onDismiss: () -> Unit) {
        title.text = titleText
        title.visibility = if (titleText == null) View.GONE else View.VISIBLE
        subtitle.text = subtitleText
        subtitle.visibility = if (titleText == null || subtitleText == null) View.GONE else View.VISIBLE
        dismiss.visibility = title.visibility
        dismiss.setOnClickListener { onDismiss() }
    }

    object Factory : ViewHolderFactory<TextItemViewHolder> {
        override fun getViewHolderType() = TextItemViewHolder::class.java

        override fun createViewHolder(parent: ViewGroup) = TextItemViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.home_item_text, parent, false))
    }
}
