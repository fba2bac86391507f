/*
 * Does what loadRewarded's onAdClosed handler does: it calls cacheAdAfterAdImpression for the
 * request, but only when the ad comes from APPLOVIN.
 */
package com.dorvador.sdk.mediation

internal class RewardedInterstitialCacheCallback(
    private val ad: MediationRewardedAd,
    private val manager: DorvaDorMediationManager,
    private val adRequest: AdRequestConfiguration,
) : () -> Unit {
    override fun invoke() {
        if (ad.sdk == SDK.APPLOVIN)
            manager.cacheAdAfterAdImpression(adRequest)
    }
}
