package com.dorvador.sdk.mediation.dorvador

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * An error response.
 *
 * @property message the error message.
 * @property code the error code.
 */
@Keep
internal data class Error(
    @SerializedName("message") val message: String,
    @SerializedName("code") val code: Int
)
