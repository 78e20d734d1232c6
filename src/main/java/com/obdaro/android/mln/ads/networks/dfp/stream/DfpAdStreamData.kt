/*
 * Adapts a loaded UnifiedNativeAd to the stream adapter. It selects DfpStreamAdViewHolder's shared
 * factory. On bind it copies the ad's texts into the holder, then hands over the ad itself.
 */
package com.obdaro.android.mln.ads.networks.dfp.stream

import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory

/** A DFP native ad as a stream item. */
class DfpAdStreamData private constructor(
        private val nativeAd: UnifiedNativeAd,
        override val isWide: Boolean
) : StreamData {

    /**
     * All instances share one factory.
     */
    override fun getViewHolderFactory(): ViewHolderFactory<*> = DfpStreamAdViewHolder.FACTORY

    /**
     * The cast assumes a holder made by the factory above; any other holder type throws a
     * ClassCastException.
     */
    override fun bind(holder: RecyclerView.ViewHolder) {
        (holder as DfpStreamAdViewHolder).run {
            setHeadline(nativeAd.headline)
            setBody(nativeAd.body)
            setCallToAction(nativeAd.callToAction)
            setAdvertiser(nativeAd.advertiser)
            // This call comes last, so the asset views already hold the ad's values when the ad is
            // set on the view.
            setNativeAd(nativeAd)
        }
    }

    companion object {
        /**
         * The constructor is private, so this is the only way to build one.
         */
        @JvmStatic
        fun fromUnifiedNativeAd(nativeAd: UnifiedNativeAd, wide: Boolean) = DfpAdStreamData(nativeAd, wide)
    }
}
