/*
 * Lists the names of enabled targeting sets, and the list itself may be null.
 */
package com.dorvador.sdk.mediation

import androidx.annotation.Keep

@Keep data class Targeting(
    val enabledTargetingSets: List<String>?
)
