/*
 * Turns one context entry of the raw placement data into a pair of its parsed context id and
 * placement configs, or null when the context is dropped. Problems are recorded as issues on the
 * shared parse state instead of being thrown, and the state's phase is moved to the current
 * context.
 */
package com.obdaro.ads.config

import com.obdaro.ads.config.ParseIssue.Reason.PLACEMENT_EMPTY_CONTEXT_CONFIG
import com.obdaro.ads.config.ParseIssue.Reason.PLACEMENT_INVALID_CONTEXT_ID
import com.obdaro.ads.config.ParseIssue.Reason.PLACEMENT_INVALID_PLACEMENT_ID
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.ads.config.constants.PlacementId
import com.obdaro.ads.config.data.filterNotNullEntries
import com.obdaro.ads.config.data.placement.PlacementConfigData
import kotlin.jvm.internal.Ref

/**
 * The state is held in an ObjectRef, so the phase change made here is seen by whoever holds the
 * same ref.
 */
internal class PlacementsByContext(
        private val state: Ref.ObjectRef<AdGsonAdapter.ParseState>,
        private val networkMap: Map<String, AdNetworkConfig>
) : (Map.Entry<String, Map<String, PlacementConfigData>>) -> Pair<ContextId, Map<PlacementId, PlacementConfig>>? {
    override fun invoke(item: Map.Entry<String, Map<String, PlacementConfigData>>): Pair<ContextId, Map<PlacementId, PlacementConfig>>? {
        // parse context id
        val key = item.key
        val value = item.value
        val contextId = ContextId.parse(key)
        if (contextId == null) {
            state.element.addIssue(PLACEMENT_INVALID_CONTEXT_ID, key)
            return null
        }
        // parse placements for context
        state.element = state.element.copy(phase = ParseIssue.Phase.Placement(contextId))
        val configs = mutableMapOf<PlacementId, PlacementConfig>()
        value.filterNotNullEntries().forEach {
            val placementKey = it.key
            val placementValue = it.value
            val placementId = PlacementId.parse(placementKey)
            if (placementId == null) {
                state.element.addIssue(PLACEMENT_INVALID_PLACEMENT_ID, placementKey)
                return@forEach // continue
            }

            // Each placement is parsed with a state copy whose phase names both the context and
            // placement ids.
            val parsedPlacementConfig = placementValue.createConfig(
                    state.element.copy(phase = ParseIssue.Phase.Placement(contextId, placementId)),
                    placementId,
                    networkMap
            )
            if (parsedPlacementConfig != null)
                configs.put(placementId, parsedPlacementConfig)

        }
        // A context with no placements, or where every placement failed to parse, is reported and
        // dropped.
        if (configs.isEmpty()) {
            state.element.addIssue(PLACEMENT_EMPTY_CONTEXT_CONFIG)
            return null
        } else {
            return contextId to configs.toMap()
        }
    }
}
