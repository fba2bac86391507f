/*
 * Wraps a list of PricePoints; @Keep protects it from code shrinking.
 */
package com.dorvador.sdk.mediation.amazon

import androidx.annotation.Keep

@Keep
data class PriceConfig(
    val config: List<PricePoints>
)
