/*
 * Holds a cached ad together with its priorities, request time, ad unit and origin.
 */
package com.dorvador.sdk.mediation

data class CacheEntry(
    val sdkPriority: Double,
    val adTypePriority: Double,
    val ad: Ad,
    val requestTimeInMs: Long,
    val adUnitId: String,
    val placement: String?,
    val fromHeaderBiddingSdk: Boolean
)
