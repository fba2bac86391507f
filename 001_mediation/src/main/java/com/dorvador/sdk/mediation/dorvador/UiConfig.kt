package com.dorvador.sdk.mediation.dorvador

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * An UI configuration.
 *
 * @property showCloseButton Whether to show the close button.
 * @property closeButtonDelay The delay to show the close button.
 * @property showCountdown Whether to show the countdown timer.
 * @property forceFullscreen Whether to force fullscreen.
 * @property muteOnStart Whether to mute on start.
 */
@Keep
data class UiConfig(
    @SerializedName("show_close_button") val showCloseButton: Boolean? = null,
    @SerializedName("close_button_delay") val closeButtonDelay: Int? = null,
    @SerializedName("show_countdown") val showCountdown: Boolean? = null,
    @SerializedName("force_fullscreen") val forceFullscreen: Boolean? = null,
    @SerializedName("mute_on_start") val muteOnStart: Boolean? = null,
)
