package com.dorvador.sdk.mediation

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Loads a Rewarded Interstitial ad using an adapter in a Kotlin suspend function.
 *
 * This function is the entry point to load a Rewarded Interstitial ad through the
 * mediation layer. It combines the adapter loading logic with the configured callback
 * to return results asynchronously. This method handles logging for the request.
 *
 * @param configuration The [MediationAdConfiguration] containing ad load request details.
 * @param adapter The [Adapter] to be used for loading the ad.
 * @return An [AdResult] containing a [CacheEntry] on success or an [AdError] on failure.
 */
internal suspend fun loadRewardedInterstitialAdSuspend(
    configuration: MediationAdConfiguration,
    adapter: Adapter,
    sdkPriority: Double,
    adTypePriority: Double,
    adRequest: AdRequestConfiguration,
    manager:DorvaDorMediationManager
): AdResult<CacheEntry> = suspendCancellableCoroutine { continuation ->
    // Log request event to adapter
    AdLogger.logEvent(
        configuration.reqId,
        EventType.AD_REQUEST_ADAPTER,
        AdType.REWARDED_INTERSTITIAL,
        configuration.placement.id,
        configuration.adUnitId,
        configuration.sdk_name
    )

    // Pass the ad configuration and callback to the adapter
    adapter.loadRewardedInterstitialAd(
        configuration,
        RewardedInterstitialLoadCallback(
            continuation,
            sdkPriority,
            adTypePriority,
            configuration,
            adRequest,
            manager

        )
    )
}
