/*
 * Logs a rewarded ad click. The ad type is read from ad cast to MediationRewardedAd, and the
 * placement, network ad unit id and sdk come from the configuration and entry.
 */
package com.dorvador.sdk.mediation

internal class RewardedClickLogger(
    private val ad: Ad,
    private val configuration: AdRequestConfiguration,
    private val entry: CacheEntry,
    private val adUnitId: String
) : () -> Unit {

    override fun invoke() {
        AdLogger.log(
            adUnitId,
            EventType.AD_CLICKED,
            (ad as MediationRewardedAd).adType,
            configuration.placement,
            entry.adUnitId,
            entry.ad.sdk
        )
    }

}
