/*
 * Room type converter that stores JsonObject columns as JSON text and parses that text back with
 * one shared Gson instance, so entities can declare JsonObject fields.
 */
package com.dorvador.sdk.mediation.remote_config.db

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.JsonObject

internal class JsonTypeConverter {

    private val gson = Gson()

    @TypeConverter
    fun fromJson(remoteConfigJson: JsonObject): String {
        return gson.toJson(remoteConfigJson)
    }

    @TypeConverter
    fun toJson(remoteConfigString: String): JsonObject {
        return gson.fromJson(remoteConfigString, JsonObject::class.java)
    }
}
