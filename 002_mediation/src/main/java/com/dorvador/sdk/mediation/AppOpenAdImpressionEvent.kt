package com.dorvador.sdk.mediation

//AD_IMPRESSION event Model
/*
 * Event triggered when an app open ad is shown to the user.
 * Parameters:
 * - ad: The actual mediation ad instance that was displayed.
 * - cache: Cache map whose ad unit view count is incremented.
 * - configuration: Ad request configuration tied to the current display instance.
 * - manager: The DorvaDor manager that counts the view and refills the cache.
 * - entry: Cache entry containing the ad unit.
 * - reqId: Request identifier used for logging.
 * - clicked: Whether the ad was clicked, logged as "cl".
 */
internal class AppOpenAdImpressionEvent(
    private val ad: Ad,
    private val cache: AdCacheMap,
    private val configuration: AdRequestConfiguration,
    private val manager: DorvaDorMediationManager,
    private val entry: CacheEntry,
    private val reqId: String,
    private val clicked: Boolean
) : () -> Unit {

    override fun invoke() {
        // The view is counted and the refill requested before logging, so both happen even if the
        // cast throws.
        manager.incrementAdUnitViewCount(cache, configuration)
        manager.cacheAdAfterAdImpression(configuration)
        with(AdLogger) {
            // The SDK comes from the ad itself, not the cache entry.
            logEvent(
                eventType = EventType.AD_IMPRESSION,
                placement = configuration.placement,
                adUnitId = entry.adUnitId,
                adType = (ad as MediationAppOpenAd).adType,
                sdk = (ad as MediationAppOpenAd).sdk,
                requestId = reqId,
                params = mutableMapOf<String, String>().apply {
                    // Click state is sent as "1" or "0".
                    put("cl", if (clicked) "1" else "0")
                },
            )
        }
    }
}
