package com.dorvador.sdk.mediation.dorvador

/**
 * Dorvador specific full-screen ad activity callbacks.
 */
internal interface FullscreenAdActivityCallbacks {
    fun onVideoStarted()
    fun onVideoEnded()
    /**
     * Receives the index of the end card that was displayed.
     */
    fun onEndCardDisplayed(index: Int)
}
