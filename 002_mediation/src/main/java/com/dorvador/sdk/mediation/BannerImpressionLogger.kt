/*
 * On a banner impression, adds to the ad unit's view count through the manager, may call the
 * post-impression cache, then logs AD_IMPRESSION with "cl" set to "1" if clicked, else "0".
 */
package com.dorvador.sdk.mediation

internal class BannerImpressionLogger(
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
        // AppLovin banners skip the post-impression cache call here.
        if ((ad as MediationBannerAd).sdk != SDK.APPLOVIN) manager.cacheAdAfterAdImpression(
            configuration
        )
        AdLogger.logEvent(
            eventName,
            EventType.AD_IMPRESSION,
            (ad as MediationBannerAd).adType,
            configuration.placement,
            entry.adUnitId,
            entry.ad.sdk,
            params = mapOf("cl" to if (clicked) "1" else "0")
        )
    }
}
