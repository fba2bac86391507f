/*
 * Holds an ad's width and height, plus an optional id that defaults to null.
 */
package com.dorvador.sdk.mediation

import androidx.annotation.Keep

@Keep
data class MediationAdSize(
    val width: Int,
    val height: Int,
    val id: String? = null
)
