/*
 * Holds DFP native ads in the stream. The inflated layout's root must be a UnifiedNativeAdView,
 * and init registers the StreamAdTexts views as its headline, body, call-to-action and advertiser
 * asset views. DfpAdStreamData fills the texts through the setters and then calls setNativeAd.
 * setTint recolors the item's foreground.
 */
package com.obdaro.android.mln.ads.networks.dfp.stream

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.views.utils.AppThemeTinter
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.views.stream.StreamAdTexts

/**
 * Shows a DFP native ad in the app's own text views; its root, a UnifiedNativeAdView, takes the ad.
 */
class DfpStreamAdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), StreamTintHook.Tintable {

    /**
     * Throws ClassCastException if the layout root is not a UnifiedNativeAdView.
     */
    private val adView = itemView as UnifiedNativeAdView
    /**
     * These are the same text views that init registers as the ad's asset views.
     */
    private val texts = StreamAdTexts(itemView)

    /**
     * The asset views are registered once per holder and stay the same TextViews across rebinds;
     * only the ad changes.
     */
    init {
        adView.headlineView = texts.headline
        adView.bodyView = texts.body
        adView.callToActionView = texts.callToAction
        adView.advertiserView = texts.advertiser
    }

    /**
     * A null headline clears the text.
     */
    fun setHeadline(headline: String?) {
        texts.headline.text = headline
    }

    /**
     * A null body clears the text.
     */
    fun setBody(body: String?) {
        texts.body.text = body
    }

    /**
     * A null call to action clears the text.
     */
    fun setCallToAction(callToAction: String?) {
        texts.callToAction.text = callToAction
    }

    /**
     * A null advertiser clears the text.
     */
    fun setAdvertiser(advertiser: String?) {
        texts.advertiser.text = advertiser
    }

    /**
     * Call this after the texts are set, as DfpAdStreamData.bind does; it attaches the ad to the
     * root UnifiedNativeAdView.
     */
    fun setNativeAd(nativeAd: UnifiedNativeAd) = adView.setNativeAd(nativeAd)

    /**
     * Tints the whole item's foreground. The false argument is passed as given.
     */
    override fun setTint(tint: Int) = AppThemeTinter(tint, false).tintForeground(itemView)

    companion object {
        // Inflates with no parent, so the layout_ attributes of the root are not resolved against
        // a container.
        @JvmStatic
        fun create(context: Context): DfpStreamAdViewHolder =
                DfpStreamAdViewHolder(LayoutInflater.from(context).inflate(R.layout.stream_ad_view_dfp, null, false))

        // Inflates against the RecyclerView parent without attaching, so the root's layout params
        // apply; attaching is left to the RecyclerView.
        @JvmField
        val FACTORY = object : ViewHolderFactory<DfpStreamAdViewHolder> {
            // The holder class this factory produces.
            override fun getViewHolderType(): Class<DfpStreamAdViewHolder> = DfpStreamAdViewHolder::class.java

            override fun createViewHolder(parent: ViewGroup): DfpStreamAdViewHolder = DfpStreamAdViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.stream_ad_view_dfp, parent, false))
        }
    }
}
