/*
 * Fans each MediationCallback event out to two sinks: the AdEventsListener first, then the
 * matching lambda given at construction, so a throw from the listener skips the lambda.
 */
package com.dorvador.sdk.mediation

class AdListenerReceiver(
    val listener: AdEventsListener,
    val onAdClicked: () -> Unit,
    val onAdImpression: () -> Unit,
    val onAdRevenuePaid: (
        revenue: Double,
        adUnitId: String,
        network: String
    ) -> Unit
) : MediationCallback {

    override fun onAdClicked() {
        listener.onAdClicked()
        // Invoke the callback property, not this method
        onAdClicked.invoke()
    }

    override fun onAdImpression() {
        listener.onAdImpression()
        onAdImpression.invoke()
    }

    /**
     * Paid events reach the listener as onAdRevenuePaid and reach the lambda property with the
     * same three arguments.
     */
    override fun onPaidEvent(
        revenue: Double,
        adUnitId: String,
        network: String
    ) {
        listener.onAdRevenuePaid(revenue, adUnitId, network)
        onAdRevenuePaid(revenue, adUnitId, network)
    }

}
