package com.dorvador.sdk.mediation

/**
 * Implementation of the impression callback for Unified AOI Ads.
 *
 * This class is invoked when an impression of the ad is reported.
 *
 * **Behavior:**
 * It immediately logs a standardized [EventType.AD_IMPRESSION] event using the [AdLogger],
 * specifying the Unified AOI ad type and context identifiers.
 *
 * @param configuration The [MediationAdConfiguration] containing request ID, placement, and ad unit details
 * used to populate the analytics log.
 */
class UnifiedAoiImpressionAction(
    private val configuration: MediationAdConfiguration
) : () -> Unit {
    /**
     * Implementing () -> Unit lets this object be passed wherever a plain impression callback is
     * expected.
     */
    override fun invoke() {
        // This only logs. Unlike the unified impression lambda, it does not call
        // manager.cacheAdAfterAdImpression.
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_IMPRESSION,
            AdType.UNIFIED_AOI,
            configuration.placement.id,
            configuration.adUnitId,
            configuration.sdk_name
        )
    }
}
