/*
 * Logs an AD_CLICKED event for an app-open ad with the given request id and the cache entry's ad
 * unit.
 */
package com.dorvador.sdk.mediation

/**
 * Callback that gets triggered when an ad is clicked.
 */
internal class AppOpenClickCallback(
    private val ad: Ad,
    private val configuration: AdRequestConfiguration,
    private val entry: CacheEntry,
    private val requestId: String
): () -> Unit {

    override fun invoke() {
        // The casts require a MediationAppOpenAd; any other type throws ClassCastException.
        AdLogger.log(
            reqId = requestId,
            eventType = EventType.AD_CLICKED,
            placement = configuration.placement,
            adunitId = entry.adUnitId,
            adType = (ad as MediationAppOpenAd).adType,
            adnetworkname = (ad as MediationAppOpenAd).sdk,
        )
    }
}
