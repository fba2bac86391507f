/*
 * Calls the manager's post-impression cache only for AppLovin rewarded ads, which is the case
 * RewardedImpressionLogger skips; other SDKs do nothing.
 */
package com.dorvador.sdk.mediation

internal class RewardedCacheAction(
    val ad: Ad,
    val manager: DorvaDorMediationManager,
    val configuration: AdRequestConfiguration
) : () -> Unit {
    override fun invoke() {
        if ((ad as MediationRewardedAd).sdk == SDK.APPLOVIN)
            manager.cacheAdAfterAdImpression(
                configuration
            )
    }
}
