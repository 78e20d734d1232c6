package com.obdaro.android.mln.app.ui.homescreen

import androidx.recyclerview.widget.RecyclerView
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.obdaro.android.mln.app.ui.stream.data.TextItemViewHolder

/**
 * A tile of the home stream (a category, the weather) that the user can remove.
 */
class HomeTileStreamData(
        val title: String,
        private val subtitle: String?,
        override var isWide: Boolean,
        override val isFlexible: Boolean,
        private val remover: StreamData.Remover
) : StreamData.Flexible {

    override fun getViewHolderFactory() = TextItemViewHolder.Factory

    override fun bind(holder: RecyclerView.ViewHolder) =
            (holder as TextItemViewHolder).show(title, subtitle) { remover.remove(this) }
}
