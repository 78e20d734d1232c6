package com.obdaro.android.mln.ads.networks.mln

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.gson.JsonParseException

/**
 * One ad of the MLN ad server. Impressions and clicks are reported back to the server; a click
 * also opens the ad's link.
 */
open class MlnAd internal constructor(json: Json, private val service: MlnAdService) {
    val id: String = json.id ?: missing("id")
    val imageUrl: String = json.imageUrl ?: missing("imageUrl")
    val link: String = json.link ?: missing("link")
    val title: String? = json.title
    open val callToAction: String? = json.callToAction

    fun onImpression() = service.recordImpression(id)

    fun onClick(context: Context) {
        service.recordClick(id)
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** An app-open ad: its call to action is required. */
    class Open internal constructor(json: Json, service: MlnAdService) : MlnAd(json, service) {
        override val callToAction: String = json.callToAction ?: missing("callToAction")
    }

    /** The server's JSON: `{"ads": [{"id", "type", "imageUrl", "link", "title", "callToAction"}]}`. */
    internal class Ads(val ads: List<Json?>?)

    internal class Json(
            val id: String?,
            val type: String?,
            val imageUrl: String?,
            val link: String?,
            val title: String?,
            val callToAction: String?
    )
}

private fun missing(field: String): Nothing = throw JsonParseException("MLN ad without $field")
