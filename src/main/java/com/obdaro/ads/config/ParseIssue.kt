package com.obdaro.ads.config

import com.obdaro.ads.config.constants.ContextId
import com.obdaro.ads.config.constants.PlacementId

/**
 * One problem met while fetching or parsing the ad config: why, where, the offending data and the
 * exception, if any.
 */
data class ParseIssue(
        val reason: Reason,
        val phase: Phase,
        val data: Any?,
        val throwable: Throwable?
) {
    enum class Reason {
        ERROR_CONFIG,
        INVALID_JSON,
        HEADER_MISSING_TYPE_OR_ID,
        HEADER_MISSING_CONFIG,
        HEADER_A9_MISSING_REQ_CONFIG,
        NETWORK_MISSING_TYPE_OR_ID,
        NETWORK_MISSING_CONFIG,
        NETWORK_INVALID_CONFIG,
        NETWORK_DFP_MISSING_REQ_CONFIG,
        NETWORK_MLN_MISSING_REQ_CONFIG,
        NETWORK_FACEBOOK_MISSING_REQ_CONFIG,
        NETWORK_VAST_MISSING_REQ_CONFIG,
        NETWORK_NATIVO_MISSING_REQ_CONFIG,
        NETWORK_NATIVO_MISSING_SECTION_URLS,
        NETWORK_TABOOLA_MISSING_REQ_CONFIG,
        PLACEMENT_INVALID_CONTEXT_ID,
        PLACEMENT_INVALID_PLACEMENT_ID,
        PLACEMENT_INVALID_NETWORK_ID,
        PLACEMENT_EMPTY_CONFIG,
        PLACEMENT_EMPTY_CONTEXT_CONFIG
    }

    sealed class Phase {
        data object Init : Phase()
        data object HeaderNetworks : Phase()
        data object Networks : Phase()
        data class Placement(val contextId: ContextId, val placementId: PlacementId? = null) : Phase()
    }

    /** Thrown by a config entry that can't be built; [data] is the offending entry (given as data or cause). */
    class Error(val reason: Reason, data: Any? = null, cause: Any? = null) : Exception(reason.name) {
        val data: Any? = data ?: cause
    }
}
