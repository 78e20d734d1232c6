package com.obdaro.android.mln.ads.mediation

import android.content.Context
import com.ixrotor.android.mln.kotlin.extensions.CheckedWeakRef
import rx.Observable
import timber.log.Timber
import java.util.concurrent.TimeUnit

sealed class AdRequest<AD>(val type: String) {
    abstract val name: String
    abstract val timeOut: Int?
    abstract fun requestAd(context: Context, targeting: AdTargeting): Observable<AD>

    fun toLoggable(): String =
        "<$type - ${(if (this is SafeAdRequest<*>) request else this).javaClass.simpleName}($name)>"

    class SafeAdRequest<AD>(
        val request: AdRequest<AD>,
        override val timeOut: Int
    ) : AdRequest<AD>("Safe[${request.type}]") {

        @Volatile
        var failed: Boolean = false

        override val name: String
            get() = request.name

        override fun requestAd(context: Context, targeting: AdTargeting): Observable<AD> {
            val contextRef by CheckedWeakRef(context)
            return Observable.defer {
                if (failed) {
                    Observable.empty<AD>()
                } else {
                    request.requestAd(contextRef, targeting)
                        .timeout(timeOut.toLong(), TimeUnit.MILLISECONDS)
                        .doOnError { error ->
                            failed = true
                            Timber.e(error, "Unhandled error while running subscription $name")
                        }
                        .onErrorResumeNext(Observable.empty())
                }
            }
        }

    }

    abstract class AppOpen : AdRequest<AdResponse.AppOpen>("AppOpen")

    abstract class Stream : AdRequest<AdResponse.Stream>("Stream")

    abstract class Video : AdRequest<AdResponse.Video>("Video")

    abstract class Banner : AdRequest<AdResponse.Banner>("Banner")

    abstract class MixedMode : AdRequest<AdResponse.Mixed>("MixedMode")

    abstract class Related : AdRequest<AdResponse.Related>("Related")
}
