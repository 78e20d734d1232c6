package com.obdaro.android.mln.ads.networks.dfp.stream

import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder

/** Puts a display ad into the view it is attached to and takes it out again on detach. */
class DfpStreamDisplayAdPresenter(private val data: DfpAdStreamDisplayData) : PresentableViewHolder.Presenter<DfpStreamDisplayAdPresenter.View> {

    private var view: View? = null

    override fun attach(view: View) {
        this.view = view
        view.setData(data, data.isWide)
    }

    override fun detach() {
        view?.detach()
        view = null
    }

    interface View {
        fun setData(data: DfpAdStreamDisplayData, isWide: Boolean)

        fun detach()
    }
}
