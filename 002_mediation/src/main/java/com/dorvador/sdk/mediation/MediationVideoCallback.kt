/*
 * Adds video playback events to the base callback. Every method has an empty default body, so an
 * implementer overrides only the events it handles.
 */
package com.dorvador.sdk.mediation

interface MediationVideoCallback: MediationCallback {
    fun onAdStarted() {}
    fun onAdCompleted() {}
    fun onAdSkipped() {}
    fun onAdTapped() {}
    fun onAdPaused() {}
    fun onVolumeChanged(volumePercent: Int) {}
    fun onContentPauseRequested() {}
    fun onContentResumeRequested() {}
    fun onSkippableStateChanged() {}
    fun onAllAdCompleted() {}
}
