/*
 * Holds an ad unit, placement and SDK name with value equality.
 */
package com.dorvador.sdk.mediation

data class AdCacheMap(
    val adUnitId: String,
    val placementId: String,
    val sdk: String
)
