/*
 * Builds a video request that needs no network call of its own. Factory accepts only the VAST kind
 * of network config and builds the network from its url. Every request made by createVideoRequest
 * holds that same URL and, when asked, emits one Response with the parsed URI.
 */
package com.obdaro.android.mln.ads.mediation.vast

import android.content.Context
import android.net.Uri
import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.AdNetworkParameter
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.ads.headerbid.HeaderNetwork
import com.obdaro.android.mln.ads.mediation.AdManager
import com.obdaro.android.mln.ads.mediation.AdNetwork
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import rx.Observable

/**
 * A VAST ad server: its video request answers the configured tag URL, which the player's ad loader
 * then fetches.
 */
class VastAdNetwork(private val tagUrl: String) : AdNetwork.Video {

    /**
     * contextId and param are ignored, so every placement gets the same tag URL.
     */
    override fun createVideoRequest(contextId: ContextId, param: AdNetworkParameter?): AdRequest.Video = Request(tagUrl)

    private class Request(private val tagUrl: String) : AdRequest.Video() {
        override val name: String = tagUrl
        // There is no wait to bound, because requestAd emits its answer at once without any I/O.
        override val timeOut: Int? = null

        // Uri.parse does not validate, so a malformed tag URL is not rejected here.
        override fun requestAd(context: Context, targeting: AdTargeting): Observable<AdResponse.Video> =
                Observable.just(Response(Uri.parse(tagUrl)))
    }

    class Response(override val vastTagUri: Uri) : AdResponse.Video

    class Factory : AdManager.NetworkFactory {
        override fun createNetwork(networkConfig: AdNetworkConfig, headerNetworks: Map<String, HeaderNetwork>): AdNetwork {
            // Any other config type makes error() throw an IllegalStateException, so a mismatch
            // shows up when the network is created, not when an ad is requested.
            val vast = networkConfig as? AdNetworkConfig.Vast
                    ?: error("Unable to create VastAdNetwork from $networkConfig")
            return VastAdNetwork(vast.url)
        }
    }
}
