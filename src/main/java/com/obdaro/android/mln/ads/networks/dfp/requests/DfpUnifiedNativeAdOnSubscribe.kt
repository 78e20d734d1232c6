/*
 * Loads one unified native ad through an AdLoader and emits it as a cold Observable subscribed on
 * the main thread. The loader's callback emits the ad and completes. DfpLoadListener completes on
 * no fill and errors on any other failure. The context is held weakly, so a collected context ends
 * the stream empty.
 */
package com.obdaro.android.mln.ads.networks.dfp.requests

import android.content.Context
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.observers.SafeSubscriber

/**
 * Loads one unified native ad.
 */
class DfpUnifiedNativeAdOnSubscribe private constructor(
        context: Context,
        private val adUnitId: String,
        private val request: PublisherAdRequest
) : Observable.OnSubscribe<UnifiedNativeAd> {

    /**
     * Weak reference; it reads null after collection, so a pending load does not pin the context.
     */
    private val context: Context? by WeakRef(context)

    override fun call(sub: Subscriber<in UnifiedNativeAd>) {
        val subscriber = SafeSubscriber<UnifiedNativeAd>(sub)
        // The local copy keeps a non-null context for the whole builder chain.
        val context = context ?: return subscriber.onCompleted()
        // A new AdLoader is made on each subscription; nothing is cached between requests.
        AdLoader.Builder(context, adUnitId)
                .forUnifiedNativeAd { ad ->
                    subscriber.onNext(ad)
                    // One ad then completion; SafeSubscriber drops anything the SDK delivers after
                    // that.
                    subscriber.onCompleted()
                }
                .withAdListener(DfpLoadListener(subscriber))
                .build()
                .loadAd(request)
    }

    companion object {
        @JvmStatic
        fun create(context: Context, adUnitId: String, request: PublisherAdRequest): Observable<UnifiedNativeAd> =
                Observable.unsafeCreate(DfpUnifiedNativeAdOnSubscribe(context, adUnitId, request))
                        .subscribeOn(AndroidSchedulers.mainThread())
    }
}
