/*
 * Handles an ad impression by first starting a refill of the cache for the request, then logging
 * an AD_IMPRESSION event.
 */
package com.dorvador.sdk.mediation

/**
 * Callback that gets triggered when an impression is being recorded.
 */
internal class AdImpressionCallback(
    private val manager: DorvaDorMediationManager,
    private val configuration: AdRequestConfiguration,
    private val adConfiguration: MediationAdConfiguration,
    private val adType: AdType
): () -> Unit {

    override fun invoke() {
        // Asks the manager to cache another ad for this request configuration before the event is
        // logged.
        manager.cacheAdAfterAdImpression(configuration)
        AdLogger.log(
            reqId = adConfiguration.reqId,
            eventType = EventType.AD_IMPRESSION,
            adType = adType,
            placementId = adConfiguration.placement.id,
            adUnitId = adConfiguration.adUnitId,
            sdk = adConfiguration.sdk_name
        )
    }
}
