/*
 * Loads one custom native template ad through an AdLoader and emits it as a cold Observable
 * subscribed on the main thread. The loader's callback emits the first ad and completes.
 * DfpLoadListener ends the stream empty on no fill and with an error on any other failure. The
 * context is held weakly; if it is gone, the stream completes empty.
 */
package com.obdaro.android.mln.ads.networks.dfp.requests

import android.content.Context
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.formats.NativeCustomTemplateAd
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.observers.SafeSubscriber

/**
 * Loads one custom native template ad.
 */
class DfpTemplateAdOnSubscribe private constructor(
        context: Context,
        private val adUnitId: String,
        private val templateId: String,
        private val request: PublisherAdRequest
) : Observable.OnSubscribe<NativeCustomTemplateAd> {

    /**
     * Only a weak reference is held, so a pending load does not keep the context alive.
     */
    private val context: Context? by WeakRef(context)

    override fun call(sub: Subscriber<in NativeCustomTemplateAd>) {
        val subscriber = SafeSubscriber<NativeCustomTemplateAd>(sub)
        // A local non-null copy is taken once, so it cannot be cleared while the loader is being
        // built.
        val context = context ?: return subscriber.onCompleted()
        // Each subscription builds a new loader, so subscribing again sends a new request. The
        // null argument means no custom click listener is registered.
        AdLoader.Builder(context, adUnitId)
                .forCustomTemplateAd(templateId, { ad ->
                    subscriber.onNext(ad)
                    // Completes after the first ad; SafeSubscriber ignores any later onNext or
                    // onCompleted calls.
                    subscriber.onCompleted()
                }, null)
                .withAdListener(DfpLoadListener(subscriber))
                .build()
                .loadAd(request)
    }

    companion object {
        @JvmStatic
        fun create(context: Context, adUnitId: String, templateId: String, request: PublisherAdRequest): Observable<NativeCustomTemplateAd> =
                Observable.unsafeCreate(DfpTemplateAdOnSubscribe(context, adUnitId, templateId, request))
                        .subscribeOn(AndroidSchedulers.mainThread())
    }
}
