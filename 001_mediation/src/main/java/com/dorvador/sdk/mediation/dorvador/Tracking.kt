package com.dorvador.sdk.mediation.dorvador

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * A tracking configuration.
 *
 * @property click A list of click events.
 * @property impression A list of impression events.
 */
@Keep
data class Tracking(
    @SerializedName("click") val click: List<String>? = null,
    @SerializedName("imp") val impression: List<String>? = null,
)
