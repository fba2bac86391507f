/*
 * Gson-mapped reply of the ad request: a success flag, the returned ads and an optional error,
 * with @Keep preventing the class from being shrunk away.
 */
package com.dorvador.sdk.mediation.dorvador

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
internal data class AdResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("ads") val ads: List<Ad> = emptyList(),
    @SerializedName("error") val error: Error? = null,
)
