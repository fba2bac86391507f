/*
 * Logs an AD_CLICKED event for an interstitial when invoked; the ad must be a
 * MediationInterstitialAd or the cast throws ClassCastException.
 */
package com.dorvador.sdk.mediation

internal class InterstitialClickLogger(
    val ad: Ad,
    val configuration: AdRequestConfiguration,
    val entry: CacheEntry,
    val eventName: String
) : () -> Unit {
    override fun invoke() {
        AdLogger.logEvent(
            eventName,
            EventType.AD_CLICKED,
            (ad as MediationInterstitialAd).adType,
            configuration.placement,
            entry.adUnitId,
            entry.ad.sdk
        )
    }
}
