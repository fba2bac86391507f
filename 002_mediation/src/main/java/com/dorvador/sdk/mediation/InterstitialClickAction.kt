/*
 * Logs an interstitial click for one mediation request; as a no-argument function object it can be
 * passed wherever a plain click callback is expected.
 */
package com.dorvador.sdk.mediation

internal class InterstitialClickAction(private val mediationAdConfiguration: MediationAdConfiguration) : () -> Unit {
    override fun invoke() {
        AdLogger.logEvent(
            mediationAdConfiguration.reqId,
            EventType.AD_CLICKED,
            AdType.INTERSTITIAL,
            mediationAdConfiguration.placement.id,
            mediationAdConfiguration.adUnitId,
            mediationAdConfiguration.sdk_name
        )
    }
}
