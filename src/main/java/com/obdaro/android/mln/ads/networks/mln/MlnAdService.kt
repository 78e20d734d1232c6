package com.obdaro.android.mln.ads.networks.mln

import com.google.gson.Gson
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.mlndata.network.OkNetwork
import com.obdaro.mlndata.network.util.OkUtil
import okhttp3.HttpUrl
import rx.Observable
import timber.log.Timber

/**
 * The MLN ad server: asks [requestUrl] for an ad of a type with the targeting's key-values and
 * reports impressions and clicks, by ad id, to [impressionUrl] and [clickUrl].
 */
class MlnAdService(
        private val network: OkNetwork,
        private val requestUrl: String,
        private val impressionUrl: String,
        private val clickUrl: String
) {
    private val gson = Gson()

    fun requestOpen(targeting: AdTargeting): Observable<MlnAd.Open> = request(TYPE_OPEN, targeting).map { MlnAd.Open(it, this) }

    /** The first ad of [type] the server answers; none completes empty. */
    fun requestAd(type: String, targeting: AdTargeting): Observable<MlnAd> = request(type, targeting).map { MlnAd(it, this) }

    internal fun recordImpression(adId: String) = report(impressionUrl, adId)

    internal fun recordClick(adId: String) = report(clickUrl, adId)

    private fun request(type: String, targeting: AdTargeting): Observable<MlnAd.Json> {
        val url = HttpUrl.get(requestUrl).newBuilder().addQueryParameter("type", type)
        targeting.customTargeting.forEach { (key, value) -> url.addQueryParameter(key, value) }
        return network.getUrl(url.build().toString())
                .compose(OkUtil.responseAsType(gson, MlnAd.Ads::class.java))
                .concatMap { Observable.from(it.ads.orEmpty().filterNotNull()) }
                .filter { it.type == type }
                .take(1)
    }

    private fun report(url: String, adId: String) {
        network.getUrl(HttpUrl.get(url).newBuilder().addQueryParameter("id", adId).build().toString())
                .subscribe({ it.close() }, { Timber.w(it, "Unable to report to %s", url) })
    }

    companion object {
        const val TYPE_OPEN = "open"
    }
}
