package com.dorvador.sdk.mediation

/**
 * Implementation of the click callback for Unified AOI Ads.
 *
 * This class is invoked whenever the ad is clicked.
 *
 * **Behavior:**
 * It immediately logs a standardized [EventType.AD_CLICKED] event using the [AdLogger],
 * specifying the Unified AOI ad type and context identifiers.
 *
 * @param configuration The [MediationAdConfiguration] containing request ID, placement, and ad unit details
 * used to populate the analytics log.
 */
class UnifiedAoiClickAction(
    private val configuration: MediationAdConfiguration
) : () -> Unit {
    /**
     * Implementing () -> Unit lets this object be passed wherever a plain click callback is
     * expected.
     */
    override fun invoke() {
        // Logs AD_CLICKED under AdType.UNIFIED_AOI with this configuration's reqId, placement and
        // ad unit.
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_CLICKED,
            AdType.UNIFIED_AOI,
            configuration.placement.id,
            configuration.adUnitId,
            configuration.sdk_name
        )
    }
}
