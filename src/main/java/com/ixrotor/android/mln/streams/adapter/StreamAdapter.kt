/*
 * Shows a mutable list of stream items in a RecyclerView; each mutator edits the list, then sends
 * the matching notify call. View types are handed out lazily as indexes into the factory list, so
 * creating a holder relies on getItemViewType having registered that type first. Binding is left
 * to each item, and recycling unbinds presentable holders from their presenter.
 */
package com.ixrotor.android.mln.streams.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows a list of [StreamData]: one view type per holder class, each holder made by the item's factory.
 */
class StreamAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val data = mutableListOf<StreamData>()
    private val factories = mutableListOf<ViewHolderFactory<*>>()

    val items: List<StreamData>
        get() = data

    fun setData(list: List<StreamData>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    fun insert(position: Int, item: StreamData) {
        data.add(position, item)
        notifyItemInserted(position)
    }

    fun change(position: Int, item: StreamData) {
        data[position] = item
        notifyItemChanged(position)
    }

    fun remove(position: Int) {
        data.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun getItemCount(): Int = data.size

    override fun getItemViewType(position: Int): Int {
        val factory = data[position].getViewHolderFactory()
        // Types are matched by holder class, not by factory instance: items with holder classes A,
        // B, A get types 0, 1, 0, and the second A reuses the first factory.
        val type = factories.indexOfFirst { it.getViewHolderType() == factory.getViewHolderType() }
        if (type >= 0) return type
        factories.add(factory)
        return factories.size - 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            factories[viewType].createViewHolder(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = data[position].bind(holder)

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as? PresentableViewHolder<*, *>)?.unbind()
    }
}
