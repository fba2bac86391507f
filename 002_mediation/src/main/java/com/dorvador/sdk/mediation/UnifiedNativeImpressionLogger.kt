/*
 * Handles a unified ad's native impression: increments the view count, calls the post-impression
 * cache for any SDK, and logs AD_IMPRESSION typed NATIVE with headline, body and the "cl" click
 * flag.
 */
package com.dorvador.sdk.mediation

internal class UnifiedNativeImpressionLogger(
    val ad: Ad,
    val cacheMap: AdCacheMap,
    val configuration: AdRequestConfiguration,
    val manager: DorvaDorMediationManager,
    val entry: CacheEntry,
    val eventName: String,
    val clicked: Boolean
) : () -> Unit {
    override fun invoke() {
        // The view count and re-cache run first, before the impression event is logged.
        manager.incrementAdUnitViewCount(cacheMap, configuration)
        manager.cacheAdAfterAdImpression(configuration)
        AdLogger.logEvent(
            eventName,
            EventType.AD_IMPRESSION,
            AdType.NATIVE,
            configuration.placement,
            entry.adUnitId,
            entry.ad.sdk,
            params = mutableMapOf<String, String>().apply {
                // A missing nativeAd or text becomes an empty string before the 100-character cut,
                // which gives the same result as cutting first.
                put("headline", (ad as MediationUnifiedAd).nativeAd?.headLine.orEmpty().take(100))
                put("body", (ad as MediationUnifiedAd).nativeAd?.body.orEmpty().take(100))
                put("cl", if (clicked) "1" else "0")
            }.toMap()
        )
    }
}
