/*
 * Forwards mediation interstitial callbacks to an app listener, then for clicks, impressions and
 * paid events also runs the matching function property.
 */
package com.dorvador.sdk.mediation

class InterstitialAdListenerReceiver(
    val listener: InterstitialAdEventsListener,
    val onAdClicked: () -> Unit,
    val onAdImpression: () -> Unit,
    val onAdRevenuePaid: (Double, String, String) -> Unit
) : MediationInterstitialCallback {

    /**
     * Opened and closed events reach only the listener, with no extra function.
     */
    override fun onAdOpened() {
        listener.onAdOpened()
    }

    override fun onAdClosed() {
        listener.onAdClosed()
    }

    override fun onAdClicked() {
        listener.onAdClicked()
        // Explicit invoke so the property is called, not this method
        onAdClicked.invoke()
    }

    override fun onAdImpression() {
        listener.onAdImpression()
        onAdImpression.invoke()
    }

    /**
     * Paid events map to the listener's onAdRevenuePaid with unchanged arguments.
     */
    override fun onPaidEvent(revenue: Double, adUnitId: String, network: String) {
        listener.onAdRevenuePaid(revenue, adUnitId, network)
        onAdRevenuePaid(revenue, adUnitId, network)
    }
}
