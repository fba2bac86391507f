/*
 * A no-argument function object that logs AD_IMPRESSION for a rewarded interstitial and, for any
 * SDK other than APPLOVIN, first calls the manager's cacheAdAfterAdImpression for the request.
 */
package com.dorvador.sdk.mediation

internal class RewardedInterstitialImpressionCallback(
    private val ad: MediationRewardedAd,
    private val manager: DorvaDorMediationManager,
    private val adRequest: AdRequestConfiguration,
    private val configuration: MediationAdConfiguration,
) : () -> Unit {
    override fun invoke() {
        // APPLOVIN ads are left out here because RewardedInterstitialCacheCallback makes this call
        // for them, so each SDK gets it from only one of the two classes.
        if (ad.sdk != SDK.APPLOVIN)
            manager.cacheAdAfterAdImpression(adRequest)
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_IMPRESSION,
            AdType.REWARDED_INTERSTITIAL,
            configuration.placement.id,
            configuration.adUnitId,
            configuration.sdk_name,
        )
    }
}
