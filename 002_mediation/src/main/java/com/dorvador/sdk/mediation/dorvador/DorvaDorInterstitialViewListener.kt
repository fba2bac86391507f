/*
 * Events an interstitial view reports: impression, click, video progress, end card.
 */
package com.dorvador.sdk.mediation.dorvador

internal interface DorvaDorInterstitialViewListener {
    fun onAdImpression()
    fun onAdClicked()
    fun onVideoStarted()
    fun onVideoCompleted()
    fun onEndCardDisplayed(autoCloseSeconds: Int)
}
