/*
 * Logs an AD_CLICKED event for a rewarded ad when invoked; the ad must be a MediationRewardedAd or
 * the cast throws.
 */
package com.dorvador.sdk.mediation

internal class RewardedClickLogger(
    val ad: Ad,
    val configuration: AdRequestConfiguration,
    val entry: CacheEntry,
    val eventName: String
) : () -> Unit {
    override fun invoke() {
        AdLogger.logEvent(
            eventName,
            EventType.AD_CLICKED,
            (ad as MediationRewardedAd).adType,
            configuration.placement,
            entry.adUnitId,
            entry.ad.sdk
        )
    }
}
