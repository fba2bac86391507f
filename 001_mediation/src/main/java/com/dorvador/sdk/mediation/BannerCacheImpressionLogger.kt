/*
 * Runs as a no-argument callback when a cached banner is shown. It raises the view count, requests
 * a replacement ad, then logs an impression.
 */
package com.dorvador.sdk.mediation

internal class BannerCacheImpressionLogger(
    private val manager: DorvaDorMediationManager,
    private val cacheMap: AdCacheMap,
    private val configuration: AdRequestConfiguration,
    private val entry: CacheEntry,
    private val adUnitId: String,
    private val clicked: Boolean
) : () -> Unit {

    override fun invoke() {
        manager.incrementAdUnitViewCount(cacheMap, configuration)
        manager.cacheAdAfterAdImpression(configuration = configuration)

        // The type is fixed to BANNER rather than read from the ad, and sdk comes from the entry's
        // ad. dorvadorAdUnitId is the constructor's adUnitId, while stacName is the entry's own
        // id.
        AdLogger.log(
            dorvadorAdUnitId = adUnitId,
            type = EventType.AD_IMPRESSION,
            adType = AdType.BANNER,
            placement = configuration.placement,
            stacName = entry.adUnitId,
            sdkType = entry.ad.sdk,
            extra = buildMap { put("cl", if (clicked) "1" else "0") }
        )
    }

}
