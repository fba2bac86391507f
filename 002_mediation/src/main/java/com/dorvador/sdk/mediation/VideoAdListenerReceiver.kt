/*
 * Adapts mediation video callbacks onto a VideoAdEventsListener, mapping started to onAdPlayed and
 * completed to onAllAdCompleted. Click, impression and revenue events also reach the constructor's
 * lambdas, always after the listener, so a listener that throws stops the lambda from running.
 */
package com.dorvador.sdk.mediation

class VideoAdListenerReceiver(
    private val listener: VideoAdEventsListener,
    private val onAdClicked: () -> Unit,
    private val onAdImpression: () -> Unit,
    private val onAdRevenuePaid: (Double, adUnitId: String, network: String) -> Unit
) : MediationVideoCallback {
    override fun onAdStarted() {
        listener.onAdPlayed()
    }

    override fun onAdCompleted() {
        listener.onAllAdCompleted()
    }

    override fun onAdSkipped() {
        listener.onAdSkipped()
    }

    override fun onAdTapped() {
        listener.onAdTapped()
    }

    override fun onVolumeChanged(volumePercent: Int) {
        listener.onVolumeChanged(volumePercent)
    }

    override fun onContentPauseRequested() {
        listener.onContentPauseRequested()
    }

    override fun onContentResumeRequested() {
        listener.onContentResumeRequested()
    }

    override fun onAdClicked() {
        listener.onAdClicked()
        onAdClicked.invoke()
    }

    override fun onAdImpression() {
        listener.onAdImpression()
        onAdImpression.invoke()
    }

    /**
     * Revenue is passed unchanged to both the listener and the lambda; no per-impression
     * conversion happens here.
     */
    override fun onAdRevenuePaid(revenue: Double, adUnitId: String, network: String) {
        listener.onAdRevenuePaid(revenue, adUnitId, network)
        onAdRevenuePaid.invoke(revenue, adUnitId, network)
    }
}
