/*
 * Handles an interstitial impression: increments the unit's view count, calls the manager's
 * post-impression cache for every SDK, then logs AD_IMPRESSION with "cl" set to "1" when clicked
 * is true and "0" otherwise.
 */
package com.dorvador.sdk.mediation

internal class InterstitialImpressionLogger(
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
            (ad as MediationInterstitialAd).adType,
            configuration.placement,
            entry.adUnitId,
            entry.ad.sdk,
            params = mapOf("cl" to if (clicked) "1" else "0")
        )
    }
}
