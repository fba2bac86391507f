package com.dorvador.sdk.mediation

import androidx.annotation.Keep

/**
 * The logging configuration data class for the SDK.
 *
 * @property isLogEnabled Set to true to enable custom events logging.
 * @property enabledAdEventTypes The list of ad event types that needed to be logged.
 * @property enabledAdTypes The map where key is the ad type
 *                          and values are the list of ad events that needed to be logged.
 * @property batchSize The batch size to be used when uploading cached events to the server.
 */
@Keep
data class Logging(
    val isLogEnabled: Boolean,
    val enabledAdEventTypes: List<String>?,
    val enabledAdTypes: Map<String, List<String>>? = null,
    val uploadImmediately: Boolean = false,
    val batchSize: Int = 50,
)
