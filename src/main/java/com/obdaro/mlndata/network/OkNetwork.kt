package com.obdaro.mlndata.network

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import rx.Observable
import rx.schedulers.Schedulers

/**
 * The app's HTTP access. Each subscription makes one GET on the io scheduler; the caller closes the
 * response.
 */
class OkNetwork(private val client: OkHttpClient) {

    fun getUrl(url: String): Observable<Response> =
            Observable.fromCallable { client.newCall(Request.Builder().url(url).build()).execute() }
                    .subscribeOn(Schedulers.io())
}
