/*
 * Shows a display ad, taken from the presenter's data, inside a card in a stream list. The
 * constructor finds the card, ad frame and caption views in the inflated layout, throws if any is
 * missing, and can restyle them as inverted. setData puts the ad view into the frame, and detach
 * takes it out again, so the ad view has this frame as its parent only while the holder is bound.
 * setTint recolours the card foreground. The companion factory inflates the layout and passes the
 * invert flag to each new holder.
 */
package com.obdaro.android.mln.ads.networks.dfp.stream

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.views.stream.StreamAdUtils
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.views.utils.AppThemeTinter

class DfpStreamDisplayAdViewHolder(itemView: View, invert: Boolean) :
        PresentableViewHolder<DfpStreamDisplayAdPresenter.View, DfpStreamDisplayAdPresenter>(itemView)
        , DfpStreamDisplayAdPresenter.View
        , StreamTintHook.Tintable {

    // Kept so that detach removes exactly the view that setData added; it is null while the holder
    // is unbound.
    private var adView: PublisherAdView? = null
    private val cardView: CardView
    private val adFrame: FrameLayout
    private val textView: TextView

    init {
        // Each lookup throws IllegalStateException naming the resource id and the expected type,
        // so a layout mismatch shows up when the holder is built, not later as a null access.
        cardView = itemView.findViewById(R.id.root_card) as? CardView ?: throw IllegalStateException(
                "Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.root_card)} and type ${CardView::class.java.simpleName}")
        adFrame = itemView.findViewById(R.id.ad_view_frame) as? FrameLayout ?: throw IllegalStateException(
                "Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.ad_view_frame)} and type ${FrameLayout::class.java.simpleName}")
        textView = itemView.findViewById(R.id.bottom_textview) as? TextView ?: throw IllegalStateException(
                "Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.bottom_textview)} and type ${TextView::class.java.simpleName}")
        if (invert) {
            // Only the card and caption are passed here; the other three arguments are null.
            StreamAdUtils.invertStreamAd(cardView, textView, null, null, null)
        }
    }

    override fun setData(data: DfpAdStreamDisplayData, isWide: Boolean) {
        adView = data.adView
        // An Android View can have only one parent, so this throws if the ad view is still
        // attached to another parent; the holder that had it must run detach before it is bound
        // here.
        adFrame.addView(adView)
        textView.text = context.getString(R.string.advertisement)
    }

    override fun detach() {
        // The ?. call skips removal when nothing is bound, so calling detach twice, or before
        // setData, does nothing.
        adView?.run {
            adFrame.removeView(this)
        }
        adView = null
    }

    override fun setTint(tint: Int) {
        AppThemeTinter(tint, false)
                .tintForeground(cardView)
    }

    companion object {

        @JvmStatic
        fun factory(invert: Boolean): ViewHolderFactory<DfpStreamDisplayAdViewHolder> = object : ViewHolderFactory<DfpStreamDisplayAdViewHolder> {
            override fun getViewHolderType(): Class<DfpStreamDisplayAdViewHolder> = DfpStreamDisplayAdViewHolder::class.java

            override fun createViewHolder(parent: ViewGroup): DfpStreamDisplayAdViewHolder {
                // Inflating with attachToRoot false applies the parent's layout params but leaves
                // adding the view to the list.
                return DfpStreamDisplayAdViewHolder(
                        LayoutInflater.from(parent.context)
                                .inflate(R.layout.stream_display_ad_view_dfp, parent, false),
                        invert)
            }
        }
    }
}
