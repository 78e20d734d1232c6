package com.obdaro.android.mln.ads.mediation

import android.content.Context
import rx.Observable
import timber.log.Timber

class AdMediator<AD>(
    val waterfall: List<AdRequest<AD>>,
    val targeting: AdTargeting,
    private val crashOnFailure: Boolean = false
) {
    companion object {
        const val NO_SELECTION_WAIT_SECONDS = 25
        const val DEFAULT_ADAPTER_TIMEOUT_MILLIS = 10000
    }

    // Each request is wrapped so that a failing adapter is skipped instead of breaking the chain.
    // A request's own timeOut is in seconds (the ad config's unit); without one, the default holds.
    private val shutoffOnErrorWaterfall: List<AdRequest<AD>> by lazy {
        waterfall.map { AdRequest.SafeAdRequest(it, it.timeOut?.times(1000) ?: DEFAULT_ADAPTER_TIMEOUT_MILLIS) }
    }

    fun request(context: Context): Observable<AD> {
        if (!targeting.enableAds) {
            Timber.i("No-Oping ad request because this spot is disabled %s", targeting.toLoggable())
            return Observable.empty<AD>()
        }
        val source = if (crashOnFailure) waterfall else shutoffOnErrorWaterfall
        return source.fold(Observable.empty<AD>()) { lastAttempt: Observable<AD>, waterfallItem ->
            lastAttempt.switchIfEmpty(Observable.defer { waterfallItem.requestAd(context, targeting) })
        }
            .doOnCompleted {
                Timber.d("Mediation chain completed")
            }
    }
}
