/*
 * A no-argument function object that logs an AD_CLICKED event for a rewarded interstitial, tagged
 * with the request id, placement, ad unit and SDK name from the configuration.
 */
package com.dorvador.sdk.mediation

internal class RewardedInterstitialClickedCallback(
    private val configuration: MediationAdConfiguration,
) : () -> Unit {
    override fun invoke() {
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_CLICKED,
            AdType.REWARDED_INTERSTITIAL,
            configuration.placement.id,
            configuration.adUnitId,
            configuration.sdk_name,
        )
    }
}
