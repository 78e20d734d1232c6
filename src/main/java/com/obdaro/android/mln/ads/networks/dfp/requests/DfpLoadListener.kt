package com.obdaro.android.mln.ads.networks.dfp.requests

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import rx.Subscriber
import timber.log.Timber

/**
 * Ends a DFP load that found no ad: no fill completes empty, any other failure is an error (as
 * FacebookNativeOnSubscribe does).
 */
internal open class DfpLoadListener(private val subscriber: Subscriber<*>, private val onFailure: () -> Unit = {}) : AdListener() {

    override fun onAdFailedToLoad(errorCode: Int) {
        onFailure()
        if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
            Timber.d("No DFP fill")
            subscriber.onCompleted()
        } else {
            subscriber.onError(RuntimeException("DFP ad failed to load (code $errorCode)"))
        }
    }
}
