/*
 * Callable run on a video ad impression. It first has the manager call cacheAdAfterAdImpression
 * for the request, then logs an AD_IMPRESSION event.
 */
package com.dorvador.sdk.mediation

internal class VideoAdImpressionAction(
    private val adRequest: AdRequestConfiguration,
    private val manager: DorvaDorMediationManager,
    private val configuration: MediationAdConfiguration,
) :
    () -> Unit {
    override fun invoke() {
        manager.cacheAdAfterAdImpression(adRequest)
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_IMPRESSION,
            AdType.VIDEO,
            configuration.placement.id,
            configuration.adUnitId,
            configuration.sdk_name
        )
    }
}
