/*
 * Settings for a fullscreen ad's close button, countdown, fullscreen mode and starting mute state.
 */
package com.dorvador.sdk.mediation.dorvador

data class ResolvedUiConfig(
    val showCloseButtonBeforeCompletion: Boolean,
    val closeButtonDelaySeconds: Int,
    val showCountdown: Boolean,
    val forceFullscreen: Boolean,
    val muteOnStart: Boolean
) {
    companion object {
        /**
         * Lets the user close at once, hides the countdown, forces fullscreen and plays with
         * sound.
         */
        val DEFAULT = ResolvedUiConfig(
            showCloseButtonBeforeCompletion = true,
            closeButtonDelaySeconds = 0,
            showCountdown = false,
            forceFullscreen = true,
            muteOnStart = false
        )
    }
}
