/*
 * Logs an AD_CLICKED banner event when invoked, reading the ad type from the ad, which must be a
 * MediationBannerAd or the cast throws.
 */
package com.dorvador.sdk.mediation

internal class BannerClickLogger(
    val ad: Ad,
    val configuration: AdRequestConfiguration,
    val entry: CacheEntry,
    val eventName: String
) : () -> Unit {
    override fun invoke() {
        AdLogger.logEvent(
            eventName,
            EventType.AD_CLICKED,
            (ad as MediationBannerAd).adType,
            configuration.placement,
            entry.adUnitId,
            entry.ad.sdk
        )
    }
}
