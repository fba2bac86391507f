/*
 * Records an ad click by sending one AD_CLICKED event to AdLogger, tagged with the request,
 * placement, ad unit and network from the mediation configuration.
 */
package com.dorvador.sdk.mediation

/**
 * Callback that gets triggered when an ad is clicked.
 */
internal class AdClickCallback(
    private val adConfiguration: MediationAdConfiguration,
    private val adType: AdType
): () -> Unit {

    override fun invoke() {
        AdLogger.log(
            reqId = adConfiguration.reqId,
            eventType = EventType.AD_CLICKED,
            adType = adType,
            placementId = adConfiguration.placement.id,
            adUnitId = adConfiguration.adUnitId,
            sdk = adConfiguration.sdk_name
        )
    }
}
