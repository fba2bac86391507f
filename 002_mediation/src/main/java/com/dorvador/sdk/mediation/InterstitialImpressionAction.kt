/*
 * Logs an interstitial impression for one mediation request, then passes the request configuration
 * to the manager's cacheAdAfterAdImpression.
 */
package com.dorvador.sdk.mediation

internal class InterstitialImpressionAction(
    private val adRequest: AdRequestConfiguration,
    private val manager: DorvaDorMediationManager,
    private val mediationAdConfiguration: MediationAdConfiguration
) : () -> Unit {
    override fun invoke() {
        AdLogger.logEvent(
            mediationAdConfiguration.reqId,
            EventType.AD_IMPRESSION,
            AdType.INTERSTITIAL,
            mediationAdConfiguration.placement.id,
            mediationAdConfiguration.adUnitId,
            mediationAdConfiguration.sdk_name
        )
        // This runs after the log call on every invocation, so each impression also triggers the
        // manager's post-impression step for this configuration.
        manager.cacheAdAfterAdImpression(adRequest)
    }
}
