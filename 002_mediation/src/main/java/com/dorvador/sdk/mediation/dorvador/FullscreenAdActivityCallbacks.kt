/*
 * Callbacks a fullscreen ad screen uses to report playback progress and ask to close.
 */
package com.dorvador.sdk.mediation.dorvador

interface FullscreenAdActivityCallbacks {
    fun onVideoStarted()
    fun onCreativeCompleted()
    fun onEndCardDisplayed(autoCloseSeconds: Int)
    fun requestClose()
}
