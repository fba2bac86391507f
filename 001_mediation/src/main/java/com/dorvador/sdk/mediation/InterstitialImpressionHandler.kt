/*
 * Function object run on an interstitial impression. It logs an AD_IMPRESSION event for the
 * configured placement and unit, then calls the manager's cacheAdAfterAdImpression with the same
 * request configuration.
 */
package com.dorvador.sdk.mediation

class InterstitialImpressionHandler(
    private val requestConfiguration: AdRequestConfiguration,
    private val manager: DorvaDorMediationManager,
    private val configuration: MediationAdConfiguration
) : () -> Unit {
    override fun invoke() {
        AdLogger.log(
            requestId = configuration.reqId,
            eventType = EventType.AD_IMPRESSION,
            adType = AdType.INTERSTITIAL,
            placementId = configuration.placement.id,
            placementUnit = configuration.adUnitId,
            adId = configuration.sdk_name
        )
        manager.cacheAdAfterAdImpression(requestConfiguration)
    }
}
