package com.dorvador.sdk.mediation

private class AdClickTrackingLogger8(
    val ad: Ad,
    val cache: AdCacheMap,
    val configuration: AdRequestConfiguration,
    val manager: DorvaDorMediationManager,
    val entry: CacheEntry,
    val adUnitId: String,
    val clicked: Boolean,
) : () -> Unit by {
    /**
     * For non-click events, the view count and re-caching run before params are built, so they
     * happen even if the cast below throws.
     */
    if (!clicked) {
        manager.incrementAdUnitViewCount(
            map = cache,
            adRequestConfiguration = configuration,
        )
        manager.cacheAdAfterAdImpression(
            configuration = configuration,
        )
    }

    AdLogger.log(
        reqId = adUnitId,
        eventType = EventType.AD_CLICKED,
        adType = AdType.NATIVE,
        placementId = configuration.placement,
        adUnitId = entry.adUnitId,
        sdk = entry.ad.sdk,
        extraParams = buildMap<String, String> {
            // Throws for ads that are not unified or that lack a headline; a missing body is sent
            // empty.
            val unifiedAd = ad as MediationUnifiedAd
            put("headline", unifiedAd.nativeAd?.headLine!!.take(100))
            put("body", unifiedAd.nativeAd?.body?.take(100).orEmpty())
            // The click flag is sent as "1" or "0".
            put("cl", if (clicked) "1" else "0")
        }
    )
}
