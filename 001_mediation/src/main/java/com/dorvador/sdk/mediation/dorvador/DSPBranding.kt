/*
 * Gson maps the JSON keys onto these nullable fields, so absent keys stay null, and @Keep stops
 * code shrinking from removing or renaming the class.
 */
package com.dorvador.sdk.mediation.dorvador

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DSPBranding(
    @SerializedName("partner") val partner: String? = null,
    @SerializedName("text") val text: String? = null,
    @SerializedName("image_url") val imageUrl: String? = null,
    @SerializedName("position") val position: String? = null,
    @SerializedName("landing") val landing: String? = null
)
