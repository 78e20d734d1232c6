/*
 * Holds Facebook native ads in the stream. setNativeAd writes the ad's headline, body, call to
 * action and advertiser name into the StreamAdTexts views. It then registers the item with the ad,
 * with ad_media as its MediaView and only the call-to-action text in the clickable list. setTint
 * recolors the item. create and FACTORY inflate the same layout, without a parent and with one.
 */
package com.obdaro.android.mln.ads.networks.facebook

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.views.utils.AppThemeTinter
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.views.stream.StreamAdTexts

/** Shows a Facebook native ad's texts and media; the whole item is registered for the ad's clicks. */
class FacebookStreamAdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), StreamTintHook.Tintable {

    private val texts = StreamAdTexts(itemView)
    /**
     * The layout must contain R.id.ad_media as a MediaView.
     */
    private val media: MediaView = itemView.findViewById(R.id.ad_media)

    /**
     * The texts are written first and registration comes last, so the views hold the ad's values
     * when it is registered.
     */
    fun setNativeAd(ad: NativeAd) {
        texts.headline.text = ad.adHeadline
        texts.body.text = ad.adBodyText
        texts.callToAction.text = ad.adCallToAction
        texts.advertiser.text = ad.advertiserName
        // itemView is the container and media is the MediaView. The list names the clickable
        // views, here only the call-to-action text.
        ad.registerViewForInteraction(itemView, media, listOf(texts.callToAction))
    }

    /**
     * Recolors the item's foreground for the stream tint.
     */
    override fun setTint(tint: Int) = AppThemeTinter(tint, false).tintForeground(itemView)

    companion object {
        // No parent, so the root's layout params are not resolved against a container.
        @JvmStatic
        fun create(context: Context): FacebookStreamAdViewHolder =
                FacebookStreamAdViewHolder(LayoutInflater.from(context).inflate(R.layout.stream_ad_view_facebook, null, false))

        // Inflates against the RecyclerView parent without attaching it.
        @JvmField
        val FACTORY = object : ViewHolderFactory<FacebookStreamAdViewHolder> {
            // The holder class this factory produces.
            override fun getViewHolderType(): Class<FacebookStreamAdViewHolder> = FacebookStreamAdViewHolder::class.java

            override fun createViewHolder(parent: ViewGroup): FacebookStreamAdViewHolder = FacebookStreamAdViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.stream_ad_view_facebook, parent, false))
        }
    }
}
