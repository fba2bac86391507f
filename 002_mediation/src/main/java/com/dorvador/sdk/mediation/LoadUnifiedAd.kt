package com.dorvador.sdk.mediation

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Loads a unified ad using an adapter in a Kotlin suspend function.
 *
 * This function is the entry point to load a unified ad through the
 * mediation layer. It uses a suspend function to allow for non-blocking
 * execution, pausing the coroutine until the ad is loaded. The result is
 * either a successfully loaded ad wrapped in [AdSuccess] or a failure
 * wrapped in [AdFailure].
 *
 * @param configuration The configuration for the ad mediation request, including the ad unit ID, type, and other mediation-related details.
 * @param adapter The specific ad network adapter to be used to load the ad.
 * @return An [AdResult] object containing either the loaded [CacheEntry] on success or an [AdError] on failure.
 */
internal suspend fun loadUnifiedAdSuspend(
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
        AdType.UNIFIED,
        configuration.placement.id,
        configuration.adUnitId,
        configuration.sdk_name
    )

    // The coroutine stays suspended until the callback calls onSuccess or onFailure and resumes
    // the continuation. AD_REQUEST_ADAPTER is logged before this call, so it always precedes the
    // matching AD_RESPONSE. A second resume after a completed one throws IllegalStateException.
    adapter.loadUnifiedAd(
        configuration,
        UnifiedLoadCallback(continuation, sdkPriority,
            adTypePriority, configuration, adRequest, manager)
    )
}
