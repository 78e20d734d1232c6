package com.obdaro.android.mln.ads.headerbid

import android.content.Context
import com.amazon.device.ads.AdError
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.google.android.gms.ads.AdSize
import com.obdaro.ads.config.HeaderNetworkConfig
import rx.Single
import timber.log.Timber

/**
 * A header bidder asked before a DFP request; its bids become custom targeting of that request.
 */
class HeaderNetwork(private val config: HeaderNetworkConfig) {

    /** Bids as targeting key-values; no bid gives an empty map, never an error. */
    fun requestBids(context: Context, sizes: List<AdSize>): Single<Map<String, List<String>>> = when (config) {
        is HeaderNetworkConfig.A9 -> requestA9Bids(context, config, sizes)
    }

    private fun requestA9Bids(context: Context, a9: HeaderNetworkConfig.A9, sizes: List<AdSize>): Single<Map<String, List<String>>> {
        // Only sizes with a configured slot are bid on.
        val slots = sizes.mapNotNull { size ->
            a9.slots["${size.width}x${size.height}"]?.let { DTBAdSize(size.width, size.height, it) }
        }
        if (slots.isEmpty()) return Single.just(mapOf())
        AdRegistration.getInstance(a9.appKey, context.applicationContext)
        return Single.create { subscriber ->
            val request = DTBAdRequest()
            request.setSizes(*slots.toTypedArray())
            request.loadAd(object : DTBAdCallback {
                override fun onFailure(error: AdError) {
                    Timber.d("No A9 bid: %s", error.message)
                    subscriber.onSuccess(mapOf())
                }

                override fun onSuccess(response: DTBAdResponse) =
                        subscriber.onSuccess(response.defaultDisplayAdsRequestCustomParams)
            })
        }
    }
}
