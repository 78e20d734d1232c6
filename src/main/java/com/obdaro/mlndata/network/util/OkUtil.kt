package com.obdaro.mlndata.network.util

import com.google.gson.Gson
import com.google.gson.JsonParseException
import okhttp3.Response
import rx.Observable
import java.io.IOException

object OkUtil {

    /** Parses each response body as [type]; a non-2xx status or an unreadable or empty body is an error. */
    @JvmStatic
    fun <T> responseAsType(gson: Gson, type: Class<T>): Observable.Transformer<Response, T> =
            Observable.Transformer { responses ->
                responses.map { response ->
                    response.use {
                        if (!it.isSuccessful) throw IOException("HTTP ${it.code()} from ${it.request().url()}")
                        gson.fromJson(it.body()!!.charStream(), type) ?: throw JsonParseException("Empty body")
                    }
                }
            }
}
