/*
 * Describes one ad size by width and height, with an optional identifier.
 */
package com.dorvador.sdk.mediation

import androidx.annotation.Keep

@Keep data class Size(
    val width: Int,
    val height: Int,
    val id: String? = null
)
