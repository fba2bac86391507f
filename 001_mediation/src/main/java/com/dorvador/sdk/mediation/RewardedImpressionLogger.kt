/*
 * Runs as a no-argument callback after a rewarded ad impression. It increments the view count
 * through the shared cache map and then asks the manager to cache a follow-up ad. It finishes by
 * sending the impression event.
 */
package com.dorvador.sdk.mediation

internal class RewardedImpressionLogger(
    private val ad: Ad,
    private val cacheMap: AdCacheMap,
    private val configuration: AdRequestConfiguration,
    private val manager: DorvaDorMediationManager,
    private val entry: CacheEntry,
    private val adUnitId: String,
    private val clicked: Boolean
) : () -> Unit {

    override fun invoke() {
        manager.incrementAdUnitViewCount(cacheMap, configuration)
        manager.cacheAdAfterAdImpression(configuration = configuration)

        // The type comes from ad cast to MediationRewardedAd, which must succeed. The sdk comes
        // from entry.ad, and "cl" holds "1" or "0" from clicked.
        AdLogger.log(
            dorvadorAdUnitId = adUnitId,
            type = EventType.AD_IMPRESSION,
            adType = (ad as MediationRewardedAd).adType,
            placement = configuration.placement,
            stacName = entry.adUnitId,
            sdkType = entry.ad.sdk,
            extra = buildMap { put("cl", if (clicked) "1" else "0") }
        )
    }

}
