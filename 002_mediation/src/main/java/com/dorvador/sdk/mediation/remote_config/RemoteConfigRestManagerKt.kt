/*
 * Gson helpers that read optional numeric fields leniently, falling back when a key is missing,
 * JSON null or not convertible.
 */
@file:JvmName("RemoteConfigRestManagerKt")

package com.dorvador.sdk.mediation.remote_config

import com.google.gson.JsonObject

internal fun JsonObject.getIntOrDefault(key: String, defaultValue: Int): Int {
    val element = get(key) ?: return defaultValue
    val primitive = element
    if (primitive.isJsonNull) return defaultValue
    // asInt throws on arrays, objects or non-numeric strings such as "abc", so runCatching turns
    // those into defaultValue; a string "7" still yields 7.
    return runCatching { primitive.asInt }.getOrDefault(defaultValue)
}

internal fun JsonObject.getUpdatedAtValue(): Long? {
    val element = get("updatedAt") ?: return null
    if (element.isJsonNull) return null
    return runCatching { element.asLong }.getOrElse {
        null
    }
}
