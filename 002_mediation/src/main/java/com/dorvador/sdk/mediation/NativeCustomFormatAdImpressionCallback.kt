package com.dorvador.sdk.mediation

/**
 * Callback class to handle actions when a native custom format ad is shown to the user.
 *
 * This class is responsible for caching the ad after an impression has occurred
 * and logging the impression event.
 *
 * @param manager The [DorvaDorMediationManager] responsible for managing ad caching and metadata.
 * @param adRequest The original ad request configuration associated with the ad.
 * @param configuration The [MediationAdConfiguration] containing ad unit and placement info.
 */
internal class NativeCustomFormatAdImpressionCallback(
    private val manager: DorvaDorMediationManager,
    private val adRequest: AdRequestConfiguration,
    private val configuration: MediationAdConfiguration
) : () -> Unit {

    /**
     * Called when an impression is registered for the custom native ad.
     *
     * Caches the ad after impression and logs the impression event with relevant metadata.
     */
    override fun invoke() {
        // Caching for this request runs before the impression is logged, the same order as the
        // interstitial and native load paths. Every invocation repeats both steps, so each
        // impression triggers another cache request.
        manager.cacheAdAfterAdImpression(adRequest)
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_IMPRESSION,
            AdType.NATIVE_CUSTOM,
            configuration.placement.id,
            configuration.adUnitId,
            configuration.sdk_name
        )
    }
}
