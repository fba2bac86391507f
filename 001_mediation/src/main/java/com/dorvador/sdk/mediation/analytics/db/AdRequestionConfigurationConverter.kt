/*
 * Converts ad request configurations and custom-targeting maps to JSON strings and back with one
 * Gson instance, so Room can keep each in a single text column; each from-method's output is what
 * its to-method reads.
 */
package com.dorvador.sdk.mediation.analytics.db

import androidx.room.TypeConverter
import com.dorvador.sdk.mediation.AdRequestConfiguration
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

internal class AdRequestionConfigurationConverter {
    private val gson: Gson = Gson()

    @TypeConverter
    fun fromAdRequestConfiguration(adRequestConfiguration: AdRequestConfiguration): String {
        return gson.toJson(adRequestConfiguration)
    }

    @TypeConverter
    fun toAdRequestConfiguration(adRequestConfigurationString: String): AdRequestConfiguration {
        return gson.fromJson(adRequestConfigurationString, AdRequestConfiguration::class.java)
    }

    @TypeConverter
    fun fromCustomTargetingValues(map: Map<String, List<String>>): String {
        return gson.toJson(map)
    }

    @TypeConverter
    fun toCustomTargetingValues(mapString: String): Map<String, List<String>> {
        // The anonymous TypeToken keeps the generic map type at runtime, which a plain class
        // literal would lose to erasure.
        return gson.fromJson(mapString, object : TypeToken<Map<String, List<String>>>() {}.type)
    }
}
