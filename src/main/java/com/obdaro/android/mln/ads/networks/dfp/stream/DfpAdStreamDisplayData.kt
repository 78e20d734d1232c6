package com.obdaro.android.mln.ads.networks.dfp.stream

import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory

/** A loaded DFP display ad as a stream item; the holder hosts [adView] while bound. */
class DfpAdStreamDisplayData(
        val adView: PublisherAdView,
        val adUnitId: String,
        override val isWide: Boolean
) : StreamData {

    /**
     * Every instance uses the same factory, built once in the companion.
     */
    override fun getViewHolderFactory(): ViewHolderFactory<*> = FACTORY

    /**
     * Each bind makes a new presenter. On attach the presenter passes this data and isWide to the
     * view, and on detach it tells the view to detach.
     */
    override fun bind(holder: RecyclerView.ViewHolder) =
            (holder as DfpStreamDisplayAdViewHolder).bind(DfpStreamDisplayAdPresenter(this))

    companion object {
        // Built once and shared by every display ad item.
        private val FACTORY = DfpStreamDisplayAdViewHolder.factory(false)
    }
}
