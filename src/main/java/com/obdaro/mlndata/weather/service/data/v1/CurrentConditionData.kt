package com.obdaro.mlndata.weather.service.data.v1

/** The current-conditions weather response; every field is required (CurrentConditionGsonAdapter). */
data class CurrentConditionData(
        val location: String? = null,
        val conditions: String? = null,
        val temperature: Double? = null,
        val request: String? = null,
        val created: String? = null,
        val provider: String? = null,
        val timestamp: Long? = null
)
