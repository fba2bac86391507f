/*
 * Setup record for one mediation entry; the data class gives equality and copy over all seven
 * fields.
 */
package com.dorvador.sdk.mediation

import androidx.annotation.Keep

@Keep
data class MediationConfiguration(
    val id: String,
    var isInitialized: Boolean? = false,
    val integrationVersion: String?,
    val fromCustomAdapter: Boolean,
    val contentRating: String? = null,
    val contentVideoUrl: String? = null,
    val cacheVideo: Boolean = false
)
