/*
 * Handles an impression of a video ad: it counts a view for the ad unit, starts a cache refill and
 * logs AD_IMPRESSION.
 */
package com.dorvador.sdk.mediation

/**
 * Callback that gets triggered when an impression is being recorded.
 */
internal class DispatchImpressionCallback(
    private val ad: Ad,
    private val cache: AdCacheMap,
    private val configuration: AdRequestConfiguration,
    private val manager: DorvaDorMediationManager,
    private val entry: CacheEntry,
    private val requestId: String,
    private val clicked: Boolean
): () -> Unit {

    override fun invoke() {
        manager.incrementAdUnitViewCount(cache, configuration)
        manager.cacheAdAfterAdImpression(configuration)
        // The cl extra is 1 or 0 from the clicked flag fixed at construction; the ad must be a
        // MediationVideoAd or the cast throws.
        AdLogger.log(
            reqId = requestId,
            eventType = EventType.AD_IMPRESSION,
            placement = configuration.placement,
            adunitId = entry.adUnitId,
            adType = (ad as MediationVideoAd).adType,
            adnetworkname = entry.ad.sdk,
            extras = mutableMapOf("cl" to if(clicked) "1" else "0")
        )
    }
}
