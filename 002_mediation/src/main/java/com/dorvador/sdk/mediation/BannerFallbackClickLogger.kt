/*
 * Logs an AD_CLICKED event typed as BANNER without any ad object; placement comes from the
 * configuration, and unit id and SDK come from the cache entry.
 */
package com.dorvador.sdk.mediation

internal class BannerFallbackClickLogger(
    val configuration: AdRequestConfiguration,
    val entry: CacheEntry,
    val eventName: String
) : () -> Unit {
    override fun invoke() {
        AdLogger.logEvent(
            eventName,
            EventType.AD_CLICKED,
            AdType.BANNER,
            configuration.placement,
            entry.adUnitId,
            entry.ad.sdk
        )
    }
}
