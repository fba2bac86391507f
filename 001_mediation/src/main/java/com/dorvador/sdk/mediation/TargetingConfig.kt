/*
 * Wraps an optional list of targeting values, which defaults to null when absent.
 */
package com.dorvador.sdk.mediation

import androidx.annotation.Keep

@Keep data class TargetingConfig(
    val targetingValues: List<TargetingObject>? = null
)
