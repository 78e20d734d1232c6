/*
 * Fetches a banner ad from the MLN ad service and wraps it in an ImageView built on the main
 * thread. The response loads the image, opens the ad on tap, records its impression on the first
 * resume and cancels the image load on destroy.
 */
package com.obdaro.android.mln.ads.mediation.mln

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.ixrotor.android.mln.kotlin.extensions.CheckedWeakRef
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.networks.mln.MlnAd
import com.obdaro.android.mln.ads.networks.mln.MlnAdService
import com.squareup.picasso.Picasso
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/** An MLN banner: the ad's image, which opens the ad when tapped. */
internal class MlnBannerRequest(
        override val timeOut: Int?,
        private val adService: MlnAdService,
        private val rotationDelay: Int
) : AdRequest.Banner() {

    override val name: String = ""

    override fun requestAd(context: Context, targeting: AdTargeting): Observable<AdResponse.Banner> {
        // Held weakly by the lambda so the pending request does not keep the context alive; if it
        // is collected before the ad arrives, the map step throws IllegalStateException.
        val contextRef by CheckedWeakRef(context)
        return adService.requestAd(TYPE, targeting)
                .observeOn(AndroidSchedulers.mainThread())
                .map { Response(it, ImageView(contextRef), rotationDelay) }
    }

    class Response(private val ad: MlnAd, private val imageView: ImageView, override val bannerRotationDelay: Int) : AdResponse.Banner {
        /**
         * Later onResume calls are ignored, so each response reports one impression.
         */
        private var impressionRecorded = false

        override val adView: View
            get() = imageView

        override val debugId: String
            get() = ad.id

        init {
            Picasso.get().load(ad.imageUrl).into(imageView)
            imageView.contentDescription = ad.title
            imageView.setOnClickListener { ad.onClick(it.context) }
        }

        /** The first resume shows the banner: its impression is recorded once. */
        override fun onResume() {
            if (impressionRecorded) return
            impressionRecorded = true
            ad.onImpression()
        }

        override fun onPause() = Unit

        override fun onDestroy() = Picasso.get().cancelRequest(imageView)
    }

    companion object {
        /**
         * The ad type sent with each request.
         */
        const val TYPE = "banner"
    }
}
