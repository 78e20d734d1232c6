// Stands in for the A9 (Amazon Publisher Services) header-bidding SDK, which Maven Central does not serve:
// only the calls HeaderNetwork makes. This bidder bids nothing: it keeps the app key and the sizes it is
// asked for, and every loadAd answers onFailure with NO_FILL.
package com.amazon.device.ads

import android.content.Context

class AdRegistration private constructor(val appKey: String) {
    companion object {
        @JvmStatic
        fun getInstance(appKey: String, context: Context): AdRegistration = AdRegistration(appKey)
    }
}

class DTBAdSize(val width: Int, val height: Int, val slotUUID: String)

class AdError(val code: ErrorCode, val message: String) {
    enum class ErrorCode { NO_FILL }
}

class DTBAdResponse(val defaultDisplayAdsRequestCustomParams: Map<String, List<String>>)

interface DTBAdCallback {
    fun onFailure(error: AdError)

    fun onSuccess(response: DTBAdResponse)
}

class DTBAdRequest {
    var requestedSizes: List<DTBAdSize> = listOf()
        private set

    fun setSizes(vararg sizes: DTBAdSize) {
        requestedSizes = sizes.toList()
    }

    fun loadAd(callback: DTBAdCallback) =
            callback.onFailure(AdError(AdError.ErrorCode.NO_FILL, "No bid for slots ${requestedSizes.map { it.slotUUID }}"))
}
