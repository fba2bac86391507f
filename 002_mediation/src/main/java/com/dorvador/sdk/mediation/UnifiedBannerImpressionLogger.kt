/*
 * Handles a unified ad's banner impression: view count, then the cache call, then AD_IMPRESSION
 * typed BANNER with the "cl" flag. The type is fixed, but the SDK check still needs a
 * MediationUnifiedAd.
 */
package com.dorvador.sdk.mediation

internal class UnifiedBannerImpressionLogger(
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
        // AppLovin skips the cache call, as in BannerImpressionLogger.
        if ((ad as MediationUnifiedAd).sdk != SDK.APPLOVIN)
            manager.cacheAdAfterAdImpression(
                configuration
            )
        AdLogger.logEvent(
            eventName,
            EventType.AD_IMPRESSION,
            AdType.BANNER,
            configuration.placement,
            entry.adUnitId,
            entry.ad.sdk,
            params = mapOf("cl" to if (clicked) "1" else "0")
        )
    }
}
