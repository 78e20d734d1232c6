/*
 * Wraps one PublisherAdView load as a cold Observable. create() subscribes on the main thread, and
 * call() builds and configures a new view for each subscription. It then attaches a
 * DfpLoadListener, whose success branch emits the view, and starts the load. Only a weak reference
 * to the context is kept, so if the context has been collected the stream completes empty. On
 * failure the listener destroys the view before it completes or errors.
 */
package com.obdaro.android.mln.ads.networks.dfp.requests

import android.content.Context
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.observers.SafeSubscriber

/**
 * Loads one display ad into a new PublisherAdView and emits the view once it has loaded.
 */
class DfpAdViewOnSubscribe private constructor(
        context: Context,
        private val adUnitId: String,
        private val sizes: List<AdSize>,
        private val request: PublisherAdRequest
) : Observable.OnSubscribe<PublisherAdView> {

    /**
     * Reads null once the context has been garbage collected, so a pending subscription does not
     * keep it alive.
     */
    private val context: Context? by WeakRef(context)

    override fun call(sub: Subscriber<in PublisherAdView>) {
        // Later listener calls (refreshes) do not reach a finished subscriber.
        val subscriber = SafeSubscriber<PublisherAdView>(sub)
        // With no context no view can be built, so the stream ends empty rather than with an
        // error.
        val adView = context?.let { PublisherAdView(it) } ?: return subscriber.onCompleted()
        adView.adUnitId = adUnitId
        adView.setAdSizes(*sizes.toTypedArray())
        // adView::destroy is passed as the listener's onFailure, so a view whose load failed,
        // whether from no fill or from an error, is released.
        adView.adListener = object : DfpLoadListener(subscriber, adView::destroy) {
            override fun onAdLoaded() {
                // Emits one view per successful load, then completes; SafeSubscriber drops any
                // later onAdLoaded calls.
                subscriber.onNext(adView)
                subscriber.onCompleted()
            }
        }
        adView.loadAd(request)
    }

    companion object {
        /**
         * call() runs on the main thread, where the view is created and loaded.
         */
        @JvmStatic
        fun create(context: Context, adUnitId: String, sizes: List<AdSize>, request: PublisherAdRequest): Observable<PublisherAdView> =
                Observable.unsafeCreate(DfpAdViewOnSubscribe(context, adUnitId, sizes, request))
                        .subscribeOn(AndroidSchedulers.mainThread())
    }
}
