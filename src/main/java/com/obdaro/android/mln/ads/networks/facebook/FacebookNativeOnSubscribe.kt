/*
 * Wraps one Facebook native ad request as an RxJava 1 Observable that emits at most one NativeAd
 * and then completes. On subscription it builds the ad from a weakly held context, registers a
 * listener and starts loading. The listener turns a matching, valid load into onNext followed by
 * onCompleted. A no-fill, a mismatched ad or an invalidated ad ends in a bare completion, and any
 * other error ends in onError. requestNativeAd is the entry point; it subscribes on the main
 * thread and drops items under backpressure.
 */
package com.obdaro.android.mln.ads.networks.facebook

import android.content.Context

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.ixrotor.android.mln.kotlin.extensions.WeakRef

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.observers.SafeSubscriber

import timber.log.Timber

class FacebookNativeOnSubscribe(context: Context, private val placementId: String) : Observable.OnSubscribe<NativeAd> {

    /**
     * Held weakly so a pending request does not keep the context alive; if the context has already
     * been collected when someone subscribes, no ad is built.
     */
    private val context: Context? by WeakRef(context)

    override fun call(sub: Subscriber<in NativeAd>) {
        // SafeSubscriber ignores any callback that arrives after a terminal event.
        val subscriber = SafeSubscriber<NativeAd>(sub)
        val facebookAd: NativeAd? = context?.let { NativeAd(it, placementId) }
        if (facebookAd == null) {
            // A lost context ends the stream empty rather than with an error.
            subscriber.onCompleted()
        } else {
            facebookAd.setAdListener(object : NativeAdListener {
                override fun onAdClicked(ad: Ad) {
                    Timber.v("Facebook ad was clicked")
                }

                override fun onMediaDownloaded(ad: Ad?) {
                    Timber.v("Facebook ad media downloaded")
                }

                override fun onError(ad: Ad, error: AdError) {
                    if (error.errorCode == AdError.NO_FILL_ERROR_CODE) {
                        Timber.d("No facebook fill found")
                        // a no-fill completes the stream without an error
                        subscriber.onCompleted()
                    } else {
                        Timber.d("Failed to load ad: (code %s) %s", error.errorCode, error.errorMessage)
                        // Only the message goes into the exception; the error code is logged but
                        // not carried forward.
                        subscriber.onError(RuntimeException(error.errorMessage))
                    }
                }

                override fun onAdLoaded(ad: Ad) {
                    // The loaded ad is compared by equality with the requested instance; a
                    // different ad or an invalidated one completes without emitting anything.
                    if (ad != facebookAd || ad.isAdInvalidated) {
                        Timber.v("Ad loaded but unable to display because it wasn't the one requested or ad was invalid: %s", ad)
                        subscriber.onCompleted()
                    } else {
                        Timber.d("Facebook ad loaded %s", ad)
                        subscriber.onNext(facebookAd)
                        subscriber.onCompleted()
                    }
                }

                override fun onLoggingImpression(ad: Ad?) {
                    Timber.d("Facebook logging impression for %s", ad)
                }
            })
            facebookAd.loadAd()
        }
    }

    companion object {

        @JvmStatic
        fun requestNativeAd(context: Context, placementId: String): Observable<NativeAd> {
            // unsafeCreate does not wrap the subscriber, so call wraps it in SafeSubscriber
            // itself; subscribeOn makes the NativeAd construction and loadAd run on the main
            // thread.
            return Observable.unsafeCreate(FacebookNativeOnSubscribe(context, placementId))
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .onBackpressureDrop()
        }
    }

}
