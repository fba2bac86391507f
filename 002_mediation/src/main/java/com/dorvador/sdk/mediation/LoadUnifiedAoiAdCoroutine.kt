/*
 * Suspends the caller until an adapter finishes loading a unified app-open ad. The request is
 * logged first, then UnifiedAoiAdLoadCallback resumes the coroutine with an AdResult.
 */
package com.dorvador.sdk.mediation

import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun Adapter.loadUnifiedAoiAdCoroutine(
    configuration: MediationAdConfiguration,
    adapter: Adapter,
    sdkPriority: Double,
    adTypePriority: Double,
    adRequest: AdRequestConfiguration,
    manager: DorvaDorMediationManager
): AdResult<CacheEntry> {
    return suspendCancellableCoroutine { continuation ->
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_REQUEST_ADAPTER,
            AdType.UNIFIED_AOI,
            configuration.placement.id,
            configuration.adUnitId,
            configuration.sdk_name
        )
        // The load goes through the adapter argument, not the receiver, and only the callback
        // resumes the suspended call.
        adapter.loadUnifiedAoiAd(
            configuration,
            UnifiedAoiAdLoadCallback(
                continuation,
                sdkPriority,
                adTypePriority,
                configuration,
                adRequest,
                manager
            )
        )
    }
}
