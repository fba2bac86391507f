/*
 * Adapts a MediationInterstitialCallback onto an InterstitialAdEventsListener and three extra
 * hooks. Open and close events go only to the listener, while click, impression and revenue events
 * reach the listener first and then the matching lambda, with the same arguments passed to both.
 */
package com.dorvador.sdk.mediation

public class InterstitialAdListenerReceiver(
    private val listener: InterstitialAdEventsListener,
    private val onAdClicked: (() -> Unit),
    private val onAdImpression: (() -> Unit),
    private val onAdRevenuePaid: ((Double, String, String) -> Unit)
) : MediationInterstitialCallback {

    override fun onAdOpened() {
        listener.onAdOpened()
    }

    override fun onAdClosed() {
        listener.onAdClosed()
    }

    override fun onAdClicked() {
        listener.onAdClicked()
        onAdClicked.invoke()
    }

    override fun onAdImpression() {
        listener.onAdImpression()
        onAdImpression.invoke()
    }

    override fun onAdRevenuePaid(
        revenue: Double,
        adUnitId: String,
        network: String
    ) {
        listener.onAdRevenuePaid(revenue, adUnitId, network)
        onAdRevenuePaid.invoke(revenue, adUnitId, network)
    }
}
