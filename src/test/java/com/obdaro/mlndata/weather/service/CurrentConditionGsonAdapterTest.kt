/*
 * Checks that the adapter built into Gson parses a full current-condition response and yields null
 * whenever any one field is missing.
 */
package com.obdaro.mlndata.weather.service

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.obdaro.mlndata.weather.service.data.v1.CurrentConditionData
import org.junit.Assert.*
import org.junit.Test

class CurrentConditionGsonAdapterTest {
    @Test fun acceptsOnlyCompleteResponses() {
        val gson = CurrentConditionGsonAdapter.adapt(GsonBuilder()).create()
        val full = """{"location":"L","conditions":"C","temperature":21.5,"request":"R",
            "created":"D","provider":"P","timestamp":17}"""
        assertEquals(CurrentConditionData("L", "C", 21.5, "R", "D", "P", 17),
                gson.fromJson(full, CurrentConditionData::class.java))
        // Each pass removes one field from a fresh copy; the field name is the assertion message,
        // so a failure names the field that was accepted as missing.
        for (field in gson.fromJson(full, JsonObject::class.java).keySet()) {
            val json = gson.fromJson(full, JsonObject::class.java).apply { remove(field) }
            assertNull(field, gson.fromJson(json, CurrentConditionData::class.java))
        }
    }
}
