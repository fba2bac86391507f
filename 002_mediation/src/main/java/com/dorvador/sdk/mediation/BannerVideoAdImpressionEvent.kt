package com.dorvador.sdk.mediation

/*
 * Event triggered when a banner video ad is shown to the user.
 * Parameters:
 * - ad: The actual mediation ad instance that was displayed.
 * - cache: Cache map whose ad unit view count is incremented.
 * - configuration: Ad request configuration tied to the current display instance.
 * - manager: The DorvaDor manager that counts the view.
 * - entry: Cache entry containing base metadata such as ad unit and SDK.
 * - reqId: Request identifier used for logging.
 * - clicked: Whether the ad was clicked, logged as "cl".
 * Notes:
 * - The cache is not refilled on a banner video impression.
 */
//AD_IMPRESSION event Model
internal class BannerVideoAdImpressionEvent(
    private val ad: Ad,
    private val cache: AdCacheMap,
    private val configuration: AdRequestConfiguration,
    private val manager: DorvaDorMediationManager,
    private val entry: CacheEntry,
    private val reqId: String,
    private val clicked: Boolean
): () -> Unit {
    override fun invoke() {
        // Counts the view only; unlike the other impression events here, no cache refill is
        // requested. Counting happens before logging, so it stands even if the cast throws.
        manager.incrementAdUnitViewCount(cache, configuration)
        with(AdLogger){
            logEvent(
                eventType = EventType.AD_IMPRESSION,
                placement = configuration.placement,
                adUnitId = entry.adUnitId,
                adType = (ad as MediationBannerVideoAd).adType,
                sdk = entry.ad.sdk,
                requestId = reqId,
                params = mutableMapOf<String, String>().apply {
                    // Click state is sent as "1" or "0".
                    put("cl", if (clicked) "1" else "0")
                },
            )
        }
    }
}
