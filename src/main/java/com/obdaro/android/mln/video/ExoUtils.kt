package com.obdaro.android.mln.video

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ads.AdsMediaSource
import com.google.android.exoplayer2.ui.AdViewProvider
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.TransferListener

object ExoUtils {

    /** The content source of a video URL. */
    fun buildMediaSource(context: Context, url: String): MediaSource =
            DefaultMediaSourceFactory(context).createMediaSource(MediaItem.fromUri(url))

    /**
     * Wraps [content] in an ads source whose pre-roll comes from the VAST tag [vastUri]; ads show in
     * [adViewBits] and their loads are measured by [bandwidthMeter].
     */
    fun buildAdMediaBits(
            context: Context,
            content: MediaSource,
            vastUri: Uri,
            adViewBits: AdViewBits,
            bandwidthMeter: TransferListener?,
            adEventListener: AdEvent.AdEventListener
    ): AdMediaBits {
        val adsLoader = ImaAdsLoader.Builder(context).setAdEventListener(adEventListener).build()
        val adSourceFactory = DefaultMediaSourceFactory(DefaultDataSourceFactory(context, bandwidthMeter, DefaultHttpDataSource.Factory()))
        return AdMediaBits(AdsMediaSource(content, DataSpec(vastUri), vastUri, adSourceFactory, adsLoader, adViewBits), adsLoader)
    }

    class AdMediaBits(val adsMediaSource: AdsMediaSource, val imaAdsLoader: ImaAdsLoader) {
        fun release() = imaAdsLoader.release()
    }

    /**
     * The frame ads draw in ([overlay], id [overlayId] in [overlayParent]), pinned over the video
     * view [videoId] with the constraints read from [videoParent].
     */
    class AdViewBits(
            private val overlay: FrameLayout,
            overlayId: Int,
            overlayParent: ConstraintLayout,
            videoId: Int,
            videoParent: ConstraintLayout
    ) : AdViewProvider {

        init {
            ConstraintSet().apply {
                clone(videoParent)
                connect(overlayId, ConstraintSet.TOP, videoId, ConstraintSet.TOP)
                connect(overlayId, ConstraintSet.BOTTOM, videoId, ConstraintSet.BOTTOM)
                connect(overlayId, ConstraintSet.START, videoId, ConstraintSet.START)
                connect(overlayId, ConstraintSet.END, videoId, ConstraintSet.END)
                applyTo(overlayParent)
            }
        }

        override fun getAdViewGroup(): ViewGroup = overlay

        /** Removes what the ad left in the overlay and hides it. */
        fun clearOverlay() {
            overlay.removeAllViews()
            setOverlayVisibility(View.GONE)
        }

        fun setOverlayVisibility(visibility: Int) {
            overlay.visibility = visibility
        }
    }
}
