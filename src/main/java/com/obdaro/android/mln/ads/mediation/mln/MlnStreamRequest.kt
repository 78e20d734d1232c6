package com.obdaro.android.mln.ads.mediation.mln

import android.content.Context
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.networks.mln.MlnAd
import com.obdaro.android.mln.ads.networks.mln.MlnAdService
import com.obdaro.android.mln.ads.networks.mln.MlnStreamData
import rx.Observable

/** An MLN ad for a stream: a box on the front page or a feed item in a category. */
internal class MlnStreamRequest(
        override val timeOut: Int?,
        private val adService: MlnAdService,
        private val streamType: StreamType
) : AdRequest.Stream() {

    /** The server's ad type for each kind of stream. */
    enum class StreamType(val adType: String) {
        BOX("box"),
        FEED("feed")
    }

    override val name: String = streamType.adType

    override fun requestAd(context: Context, targeting: AdTargeting): Observable<AdResponse.Stream> =
            adService.requestAd(streamType.adType, targeting).map(::Response)

    class Response(private val ad: MlnAd) : AdResponse.Stream {
        override fun getStreamData(wideLayout: Boolean): StreamData = MlnStreamData(ad, wideLayout)
    }
}
