/*
 * Carries top-level SDK settings, and integrationVersion defaults to an empty string.
 */
package com.dorvador.sdk.mediation

import androidx.annotation.Keep

@Keep data class Settings(
    val key: String,
    val integrationVersion: String? = "",
    val contentVideoUrl: String? = null,
    val cacheVideo: Boolean = false
)
