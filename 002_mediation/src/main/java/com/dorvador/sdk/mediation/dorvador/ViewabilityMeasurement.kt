/*
 * One measure result: visible percent, measurability and the reason if not measurable.
 */
package com.dorvador.sdk.mediation.dorvador

internal data class ViewabilityMeasurement(
    val percent: Int,
    val measurable: Boolean,
    val reason: String?,
)
