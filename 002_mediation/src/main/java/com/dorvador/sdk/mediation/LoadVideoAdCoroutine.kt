/*
 * Suspends the caller until an adapter loads a video ad, and VideoAdLoadCallback resumes the
 * coroutine with an AdResult.
 */
package com.dorvador.sdk.mediation

import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun Adapter.loadVideoAdCoroutine(
    configuration: MediationAdConfiguration,
    adRequest: AdRequestConfiguration,
    adapter: Adapter,
    sdkPriority: Double,
    adTypePriority: Double,
    manager: DorvaDorMediationManager
): AdResult<CacheEntry> {
    return suspendCancellableCoroutine { continuation ->
        configuration.contentUrl = adRequest.contentUrl
        adapter.loadVideoAd(
            configuration,
            VideoAdLoadCallback(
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
