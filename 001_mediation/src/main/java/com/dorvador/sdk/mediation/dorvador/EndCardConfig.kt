/*
 * Gson maps the end-card settings from JSON; enabled is false when absent, and the other fields
 * stay null when their keys are missing.
 */
package com.dorvador.sdk.mediation.dorvador

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class EndCardConfig(
    @SerializedName("enabled") val enabled: Boolean = false,
    @SerializedName("type") val type: String? = null,
    @SerializedName("resource_url") val resourceUrl: String? = null,
    @SerializedName("click_url") val clickUrl: String? = null,
    @SerializedName("auto_close_time") val autoCloseTime: Int? = null
)
