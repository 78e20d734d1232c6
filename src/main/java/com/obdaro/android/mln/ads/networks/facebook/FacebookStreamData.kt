/*
 * Adapts a Facebook NativeAd to the stream: it selects FacebookStreamAdViewHolder's shared factory
 * and, on bind, hands the ad to that holder.
 */
package com.obdaro.android.mln.ads.networks.facebook

import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.NativeAd
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory

/** A Facebook native ad as a stream item. */
class FacebookStreamData(private val ad: NativeAd, override val isWide: Boolean) : StreamData {

    override fun getViewHolderFactory(): ViewHolderFactory<*> = FacebookStreamAdViewHolder.FACTORY

    /**
     * The cast throws ClassCastException for any holder not made by
     * FacebookStreamAdViewHolder.FACTORY.
     */
    override fun bind(holder: RecyclerView.ViewHolder) = (holder as FacebookStreamAdViewHolder).setNativeAd(ad)
}
