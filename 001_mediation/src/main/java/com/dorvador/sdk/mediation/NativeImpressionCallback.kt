/*
 * Handles an impression of a native custom-format ad: it counts a view for the ad unit, asks for a
 * cache refill, then logs AD_IMPRESSION with the ad's text.
 */
package com.dorvador.sdk.mediation

/**
 * Callback that gets triggered when an impression is being recorded.
 */
internal class NativeImpressionCallback(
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
        // Headline and body are cut to 100 characters each, and cl records 1 or 0 from the clicked
        // flag captured when this callback was built.
        AdLogger.log(
            reqId = requestId,
            eventType = EventType.AD_IMPRESSION,
            placement = configuration.placement,
            adunitId = entry.adUnitId,
            adType = (ad as MediationNativeCustomFormatAd).adType,
            adnetworkname = entry.ad.sdk,
            extras = mutableMapOf(
                "headline" to (ad as MediationNativeCustomFormatAd).getText("Headline").toString().take(100),
                "body" to (ad as MediationNativeCustomFormatAd).getText("Body").toString().take(100),
                "cl" to if(clicked) "1" else "0")
        )
    }
}
