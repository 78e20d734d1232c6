package com.ixrotor.android.mln.streams.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A holder that is itself the view [V] of the presenter [P] bound to it.
 */
abstract class PresentableViewHolder<V, P : PresentableViewHolder.Presenter<V>>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var presenter: P? = null
        private set

    @Suppress("UNCHECKED_CAST")
    fun bind(presenter: P) {
        unbind()
        this.presenter = presenter
        presenter.attach(this as V)
    }

    fun unbind() {
        presenter?.detach()
        presenter = null
    }

    interface Presenter<V> {
        fun attach(view: V)

        fun detach()
    }
}
