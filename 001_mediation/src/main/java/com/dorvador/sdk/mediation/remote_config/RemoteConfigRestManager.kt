/*
 * Extension helpers read optional numeric fields from a Gson JsonObject and return null or a
 * caller default instead of throwing.
 */
package com.dorvador.sdk.mediation.remote_config

import com.google.gson.JsonObject

internal fun JsonObject.parseUpdatedAt(): Long? {
    val element = this["updatedAt"]
    if (element == null || element.isJsonNull) return null
    // A value that cannot be read as a number makes asLong throw, and that case becomes null.
    return try {
        element.asLong
    } catch (e: Throwable) {
        null
    }
}

/**
 * Safely extracts an Int value from JsonObject with a default fallback.
 */
internal fun JsonObject.getIntOrDefault(key: String, defaultValue: Int): Int {
    val element = this[key]
    if (element == null || element.isJsonNull) return defaultValue
    return runCatching { element.asInt }.getOrDefault(defaultValue)
}
