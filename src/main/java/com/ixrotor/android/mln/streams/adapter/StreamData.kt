package com.ixrotor.android.mln.streams.adapter

import androidx.recyclerview.widget.RecyclerView

/**
 * One item of a stream: it names the factory of the holder that shows it and binds itself to that holder.
 */
interface StreamData {
    val isWide: Boolean

    fun getViewHolderFactory(): ViewHolderFactory<*>

    fun bind(holder: RecyclerView.ViewHolder)

    interface Remover {
        fun remove(data: StreamData)
    }

    /**
     * An item that may be shown wide or narrow, so that a grid can fill whole rows.
     */
    interface Flexible : StreamData {
        val isFlexible: Boolean
        override var isWide: Boolean
    }
}
