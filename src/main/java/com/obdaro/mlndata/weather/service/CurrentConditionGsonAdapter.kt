/*
 * Deserializes current-condition JSON with a plain Gson and turns any result missing a required
 * field into null, so callers get either a complete CurrentConditionData or nothing. adapt
 * registers this deserializer on a GsonBuilder, which must happen before build() for it to take
 * effect.
 */
package com.obdaro.mlndata.weather.service

import com.obdaro.mlndata.weather.service.data.v1.CurrentConditionData
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Handles validation of the parsed weather response.
 */
class CurrentConditionGsonAdapter : JsonDeserializer<CurrentConditionData> {

    override fun deserialize(json: JsonElement?,
                             typeOfT: Type?,
                             context: JsonDeserializationContext?): CurrentConditionData? {
        // A new Gson without this adapter is used, so parsing does not recurse back into
        // deserialize; a null context also yields null.
        val parsed = context?.let { Gson().fromJson(json, CurrentConditionData::class.java) }
        return when {
            parsed == null -> null
            parsed.location == null -> null
            parsed.conditions == null -> null
            parsed.temperature == null -> null
            parsed.request == null -> null
            parsed.created == null -> null
            parsed.provider == null -> null
            parsed.timestamp == null -> null
            else -> parsed
        }
    }

    companion object {
        @JvmStatic
        fun adapt(builder: GsonBuilder) : GsonBuilder {
            return builder.registerTypeAdapter(
                    CurrentConditionData::class.java, CurrentConditionGsonAdapter())
        }
    }
}
