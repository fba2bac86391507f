/*
 * Handles a rewarded impression: increments the view count, calls the post-impression cache unless
 * the SDK is AppLovin, then logs AD_IMPRESSION with "cl" as "1" or "0" from clicked.
 */
package com.dorvador.sdk.mediation

internal class RewardedImpressionLogger(
    val ad: Ad,
    val cacheMap: AdCacheMap,
    val configuration: AdRequestConfiguration,
    val manager: DorvaDorMediationManager,
    val entry: CacheEntry,
    val eventName: String,
    val clicked: Boolean
) : () -> Unit {
    override fun invoke() {
        manager.incrementAdUnitViewCount(cacheMap, configuration)
        // For AppLovin, the cache call is made by RewardedCacheAction instead.
        if ((ad as MediationRewardedAd).sdk != SDK.APPLOVIN)
            manager.cacheAdAfterAdImpression(
                configuration
            )
        AdLogger.logEvent(
            eventName,
            EventType.AD_IMPRESSION,
            (ad as MediationRewardedAd).adType,
            configuration.placement,
            entry.adUnitId,
            entry.ad.sdk,
            params = mapOf("cl" to if (clicked) "1" else "0")
        )
    }
}
