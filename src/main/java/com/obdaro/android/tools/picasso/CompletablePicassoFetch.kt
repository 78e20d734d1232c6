package com.obdaro.android.tools.picasso

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import rx.Completable
import rx.CompletableSubscriber
import rx.schedulers.Schedulers

/**
 * Fetches and stores the passed in url into the Picasso cache.
 */
class CompletablePicassoFetch private constructor(val imageUrl: String) : Completable.OnSubscribe {

    override fun call(subscriber: CompletableSubscriber) {
        Picasso.get()
                .load(imageUrl)
                .fetch(object: Callback {

                    override fun onSuccess() {
                        subscriber.onCompleted()
                    }

                    // A failed fetch still completes rather than erroring, so downstream work
                    // continues whether or not the image was cached.
                    override fun onError(e: Exception?) {
                        subscriber.onCompleted()
                    }
                })
    }

    companion object {
        /**
         * Creates a [Completable] that fetches the [imageUrl] on the io scheduler.
         */
        @JvmStatic
        fun fetch(imageUrl : String): Completable {
            // The Picasso request is started from an io thread rather than from the subscriber's
            // thread.
            return Completable.create(CompletablePicassoFetch(imageUrl)).subscribeOn(Schedulers.io())
        }
    }

}
