/*
 * Error record with numeric code and optional message, null by default.
 */
package com.dorvador.sdk.mediation

import androidx.annotation.Keep

@Keep
data class AdError(
    val errorCode: Int,
    val errorMessage: String? = null,
)
