/*
 * Events an interstitial view reports: click, impression, video start and end, end card.
 */
package com.dorvador.sdk.mediation.dorvador

internal interface DorvaDorInterstitialViewListener {
    fun onAdClicked()
    fun onAdImpression()
    fun onVideoStarted()
    fun onVideoCompleted()
    fun onEndCardDisplayed(endCardId: Int)
}
