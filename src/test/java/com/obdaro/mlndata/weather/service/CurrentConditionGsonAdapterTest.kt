package com.obdaro.mlndata.weather.service

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.obdaro.mlndata.weather.service.data.v1.CurrentConditionData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CurrentConditionGsonAdapterTest {
    private val gson = CurrentConditionGsonAdapter.adapt(GsonBuilder()).create()
    private val full = """{"location":"Town","conditions":"Sunny","temperature":21.5,"request":"r1",
        "created":"2024-05-01T10:00Z","provider":"p","timestamp":1714557600}"""

    @Test fun acceptsOnlyCompleteResponses() {
        assertEquals(CurrentConditionData("Town", "Sunny", 21.5, "r1", "2024-05-01T10:00Z", "p", 1714557600),
                gson.fromJson(full, CurrentConditionData::class.java))
        for (field in listOf("location", "conditions", "temperature", "request", "created", "provider", "timestamp")) {
            val json = gson.fromJson(full, JsonObject::class.java).apply { remove(field) }
            assertNull(field, gson.fromJson(json, CurrentConditionData::class.java))
        }
    }
}
