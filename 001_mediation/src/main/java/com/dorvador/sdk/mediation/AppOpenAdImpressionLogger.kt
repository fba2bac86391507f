/*
 * Runs as a no-argument callback after an app-open ad's impression. It first raises the manager's
 * view count for this configuration through the shared cache map. It then asks the manager to
 * cache another ad for the same configuration. Last, it sends an impression event.
 */
package com.dorvador.sdk.mediation

internal class AppOpenAdImpressionLogger(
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

        // Both adType and sdk are read from ad cast to MediationAppOpenAd, so ad must be that type
        // or the cast throws; "cl" is "1" when clicked is true and "0" otherwise.
        AdLogger.log(
            dorvadorAdUnitId = adUnitId,
            type = EventType.AD_IMPRESSION,
            adType = (ad as MediationAppOpenAd).adType,
            placement = configuration.placement,
            stacName = entry.adUnitId,
            sdkType = (ad as MediationAppOpenAd).sdk,
            extra = buildMap { put("cl", if (clicked) "1" else "0") }
        )
    }

}
