/*
 * Callback base for video ads. Every method has an empty default body, so a subclass overrides
 * only the events it cares about.
 */
package com.dorvador.sdk.mediation

import androidx.annotation.Keep

@Keep
abstract class VideoAdEventsListener {
    open fun onAdClicked() {}
    open fun onAdImpression() {}
    open fun onAdLoadFailure(adError: AdError) {}
    open fun onAdTapped() {}
    open fun onAdSkipped() {}
    open fun onAdPaused() {}
    open fun onAdPlayed() {}
    open fun onAdStopped() {}
    open fun onAllAdCompleted() {}
    open fun onContentPauseRequested() {}
    open fun onContentResumeRequested() {}
    open fun onVolumeChanged(volumeDelta : Int) {}
    open fun onSkippableStateChanged() {}
    /**
     * The revenue arrives as VideoAdListenerReceiver receives it from onPaidEvent; the receiver
     * does not normalize it.
     */
    open fun onAdRevenuePaid(
        revenue: Double,
        adUnitId: String,
        network: String
    ) {}
}
