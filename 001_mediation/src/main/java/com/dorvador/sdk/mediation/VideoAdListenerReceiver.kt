/*
 * Adapts the mediation video callback for clicks, impressions and paid events. For each of these
 * it calls the public listener first and then the matching internal lambda, so the publisher sees
 * each event before the internal handler does.
 */
package com.dorvador.sdk.mediation

internal class VideoAdListenerReceiver(
    val listener: VideoAdEventsListener,
    val onAdClicked: () -> Unit,
    val onAdImpression: () -> Unit,
    val onAdRevenuePaid: (Double, String, String) -> Unit
) : MediationVideoCallback {
    override fun onAdClicked() {
        listener.onAdClicked()
        onAdClicked.invoke()
    }

    override fun onAdImpression() {
        listener.onAdImpression()
        onAdImpression.invoke()
    }

    override fun onPaidEvent(
        revenue: Double,
        adUnitId: String,
        network: String
    ) {
        listener.onAdRevenuePaid(revenue, adUnitId, network)
        onAdRevenuePaid.invoke(revenue, adUnitId, network)
    }
}
