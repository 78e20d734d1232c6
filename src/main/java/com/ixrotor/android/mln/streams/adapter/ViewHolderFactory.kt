/*
 * Names a holder class, used as the adapter's view-type key, and builds holders of it.
 */
package com.ixrotor.android.mln.streams.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

interface ViewHolderFactory<VH : RecyclerView.ViewHolder> {
    fun getViewHolderType(): Class<VH>

    fun createViewHolder(parent: ViewGroup): VH
}
