/*
 * Runs as a no-argument callback after a native ad impression. It raises the view count through
 * the shared cache map and asks the manager to cache another ad for this configuration. It then
 * logs an impression whose extras describe the ad's text and click state.
 */
package com.dorvador.sdk.mediation

internal class NativeImpressionLogger(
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

        AdLogger.log(
            dorvadorAdUnitId = adUnitId,
            type = EventType.AD_IMPRESSION,
            adType = (ad as MediationNativeAd).adType,
            placement = configuration.placement,
            stacName = entry.adUnitId,
            sdkType = entry.ad.sdk,
            extra = buildMap {
                // Each extra is a trimmed copy of the ad's text. headLine and body must be
                // non-null for !! to pass, and each keeps at most its first 100 characters.
                put("headline", (ad as MediationNativeAd).headLine!!.take(100))
                put("body", (ad as MediationNativeAd).body!!.take(100))
                // The value is "1" when clicked is true and "0" otherwise.
                put("cl", if (clicked) "1" else "0")
            }
        )
    }

}
