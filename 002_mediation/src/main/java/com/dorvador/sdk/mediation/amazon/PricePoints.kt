/*
 * One configured price tier: the adapter treats pricePoints as a regex, and a match selects eCpm.
 */
package com.dorvador.sdk.mediation.amazon

import androidx.annotation.Keep

@Keep
data class PricePoints(
    val slotSize: String,
    val eCpm: Double,
    val pricePoints: String
)
