/*
 * Record of one loaded ad with its priorities, request time, unit and origin flags.
 */
package com.dorvador.sdk.mediation

data class CacheEntry constructor(
    val sdkPriority: Double,
    val adTypePriority: Double,
    val ad: Ad,
    val requestTimeInMs: Long,
    val adUnitId: String,
    val placement: String? = null,
    val fromHeaderBiddingSdk: Boolean = false
)
