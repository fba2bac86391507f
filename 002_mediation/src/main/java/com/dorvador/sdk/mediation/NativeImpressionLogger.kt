/*
 * Handles a native impression in three steps: the view count, then the post-impression cache for
 * any SDK, then an AD_IMPRESSION event carrying headline, body and the "cl" click flag.
 */
package com.dorvador.sdk.mediation

internal class NativeImpressionLogger(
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
        manager.cacheAdAfterAdImpression(configuration)
        AdLogger.logEvent(
            eventName,
            EventType.AD_IMPRESSION,
            (ad as MediationNativeAd).adType,
            configuration.placement,
            entry.adUnitId,
            entry.ad.sdk,
            params = mutableMapOf<String, String>().apply {
                // Text is cut to 100 characters before a null becomes an empty string, so a
                // 250-character headline logs its first 100 and a null one logs as empty.
                put("headline", (ad as MediationNativeAd).headLine?.take(100).orEmpty())
                put("body", (ad as MediationNativeAd).body?.take(100).orEmpty())
                put("cl", if (clicked) "1" else "0")
            }.toMap()
        )
    }
}
