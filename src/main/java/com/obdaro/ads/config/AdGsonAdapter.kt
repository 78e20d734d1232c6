/*
 * Registers a Gson deserializer that turns the raw ad config into an AdConfiguration in three
 * dependent passes. Header networks go first because network parsing is given their map, then
 * networks because placement parsing is given theirs, then placements. Each pass uses a copy of
 * one ParseState that differs only in phase, so every issue lands in one shared list handed to the
 * result. Null entries are skipped, and entries whose parse gives null are dropped without failing
 * the whole config.
 */
package com.obdaro.ads.config

import com.obdaro.ads.config.data.AdConfigData
import com.obdaro.ads.config.data.filterNotNullEntries
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import kotlin.jvm.internal.Ref

/**
 * Parses the config JSON into an [AdConfiguration]: header networks, then networks, then placements.
 * Bad entries are dropped and recorded, in order, in [AdConfiguration.parseErrors].
 */
object AdGsonAdapter {

    @JvmStatic
    fun adapt(builder: GsonBuilder): GsonBuilder =
            builder.registerTypeAdapter(AdConfiguration::class.java, JsonDeserializer { json, _, context ->
                val data: AdConfigData = context.deserialize(json, AdConfigData::class.java)
                        ?: throw JsonParseException("No ad config")
                val issues = mutableListOf<ParseIssue>()
                val state = ParseState(ParseIssue.Phase.Init, context, issues)

                val headerState = state.copy(phase = ParseIssue.Phase.HeaderNetworks)
                // associateBy keeps the last entry when two share an id.
                val headerNetworks = data.headerNetworks.orEmpty()
                        .mapNotNull { it?.parse(headerState) }
                        .associateBy { it.id }

                val networkState = state.copy(phase = ParseIssue.Phase.Networks)
                val networks = data.networks.orEmpty()
                        .mapNotNull { it?.parse(networkState, headerNetworks) }
                        .associateBy { it.id }

                // Wrapped in a Ref that PlacementsByContext receives, so the state it holds can be
                // replaced while placements parse; every copy still shares one issue list.
                val placementState = Ref.ObjectRef<ParseState>().apply { element = state }
                val placements = data.placements.orEmpty().filterNotNullEntries().entries
                        .mapNotNull(PlacementsByContext(placementState, networks))
                        .toMap()

                AdConfiguration(headerNetworks, networks, placements, issues)
            })

    /** Where parsing is; copies share one issue list. */
    data class ParseState(
            val phase: ParseIssue.Phase,
            val context: JsonDeserializationContext,
            val issues: MutableList<ParseIssue>
    ) {
        // Each overload records the current phase; the Error overload also keeps the exception as
        // throwable and takes reason and data from it.
        fun addIssue(reason: ParseIssue.Reason, data: Any? = null) {
            issues.add(ParseIssue(reason, phase, data, null))
        }

        fun addIssue(error: ParseIssue.Error) {
            issues.add(ParseIssue(error.reason, phase, error.data, error))
        }

        fun addIssue(error: JsonSyntaxException, data: Any?) {
            issues.add(ParseIssue(ParseIssue.Reason.INVALID_JSON, phase, data, error))
        }
    }
}
