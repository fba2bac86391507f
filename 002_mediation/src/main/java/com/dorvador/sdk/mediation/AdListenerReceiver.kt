/*
 * Fans each mediation callback out to two targets: the AdEventsListener first, then the matching
 * lambda, always in that order.
 */
package com.dorvador.sdk.mediation

/**
 * Forwards callbacks to the provided [AdEventsListener] and invokes the given callbacks.
 */
class AdListenerReceiver(
    private val listener: AdEventsListener,
    private val onAdClicked: () -> Unit,
    private val onAdImpression: () -> Unit,
    private val onAdRevenuePaid: (Double, String, String) -> Unit,
) : MediationCallback {

    override fun onAdClicked() {
        listener.onAdClicked()
        onAdClicked.invoke()
    }
    override fun onAdImpression() {
        listener.onAdImpression()
        onAdImpression.invoke()
    }

    override fun onAdRevenuePaid(revenue: Double, adUnitId: String, network: String) {
        listener.onAdRevenuePaid(revenue, adUnitId, network)
        // Revenue, ad unit and network reach both targets unchanged; if the listener throws, the
        // lambda is not reached.
        onAdRevenuePaid.invoke(revenue, adUnitId, network)
    }
}
