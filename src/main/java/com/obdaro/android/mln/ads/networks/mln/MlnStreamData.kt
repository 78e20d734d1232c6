/*
 * Shows an MLN ad in the stream. MlnStreamData selects MlnStreamAdViewHolder's factory, fills the
 * holder on bind, then reports an impression through the ad. The holder loads the image with
 * Picasso, sets the title and call to action, and fills the advertiser slot with a fixed string.
 * It makes the whole item open the ad on a click.
 */
package com.obdaro.android.mln.ads.networks.mln

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.views.stream.StreamAdTexts
import com.squareup.picasso.Picasso

/** An MLN ad as a stream item; binding it shows the ad and records its impression. */
class MlnStreamData(private val ad: MlnAd, override val isWide: Boolean) : StreamData {

    /**
     * All instances share this one factory.
     */
    override fun getViewHolderFactory(): ViewHolderFactory<*> = MlnStreamAdViewHolder.FACTORY

    /**
     * The cast assumes a holder from MlnStreamAdViewHolder.FACTORY; any other type throws a
     * ClassCastException.
     */
    override fun bind(holder: RecyclerView.ViewHolder) {
        (holder as MlnStreamAdViewHolder).setAd(ad)
        // Every call of bind reports one impression, so binding the same item again reports again.
        ad.onImpression()
    }
}

/**
 * Unlike the other ad holders, this one does not implement StreamTintHook.Tintable.
 */
class MlnStreamAdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * The layout must contain R.id.ad_image as an ImageView.
     */
    private val image: ImageView = itemView.findViewById(R.id.ad_image)
    /**
     * Only the headline, call-to-action and advertiser views are filled; the body view is left as
     * it is.
     */
    private val texts = StreamAdTexts(itemView)

    fun setAd(ad: MlnAd) {
        // Picasso cancels an earlier load into the same ImageView, so a recycled holder does not
        // show a stale image.
        Picasso.get().load(ad.imageUrl).into(image)
        // A null title leaves the headline empty.
        texts.headline.text = ad.title
        texts.callToAction.text = ad.callToAction
        // The advertiser slot always shows the R.string.advertisement string, whatever the ad
        // holds.
        texts.advertiser.setText(R.string.advertisement)
        // The listener is replaced on each setAd, so a recycled holder opens only its current ad.
        // onClick records the click, then starts a VIEW intent for the link.
        itemView.setOnClickListener { ad.onClick(context) }
    }

    companion object {
        @JvmField
        val FACTORY = object : ViewHolderFactory<MlnStreamAdViewHolder> {
            override fun getViewHolderType(): Class<MlnStreamAdViewHolder> = MlnStreamAdViewHolder::class.java

            // Inflates against the parent without attaching, so the root's layout params apply.
            override fun createViewHolder(parent: ViewGroup): MlnStreamAdViewHolder = MlnStreamAdViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.stream_ad_view_mln, parent, false))
        }
    }
}
