package com.dorvador.sdk.mediation.dorvador

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * A playable content configuration.
 *
 * @property enabled Whether the playable content is enabled.
 * @property demoDuration The duration of the demo in the playable content.
 */
@Keep
data class PlayableConfig(
    @SerializedName("enabled") val enabled: Boolean = false,
    @SerializedName("demo_duration") val demoDuration: Int? = null,
)
