/*
 * Turns an adapter's callback-based app-open ad load into a suspending call. It logs the adapter
 * request, starts the load, and suspends until AppOpenAdLoadCallback resumes the continuation with
 * an AdResult.
 */
package com.dorvador.sdk.mediation

import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun loadAppOpenAdCoroutine(
    priorityNum: Double,
    typePriority: Double,
    configuration: AdRequestConfiguration,
    mediationManager: DorvaDorMediationManager,
    adapter: Adapter,
    mediationAdConfiguration: MediationAdConfiguration,
): AdResult<out CacheEntry> = suspendCancellableCoroutine { continuation ->
    AdLogger.logEvent(
        mediationAdConfiguration.reqId,
        EventType.AD_REQUEST_ADAPTER,
        AdType.APP_OPEN,
        mediationAdConfiguration.placement.id,
        mediationAdConfiguration.adUnitId,
        mediationAdConfiguration.sdk_name
    )
    // The callback receives the continuation, both priorities and the manager, so completion and
    // building the entry happen there. Nothing in this function resumes the coroutine.
    adapter.loadAppOpenAd(mediationAdConfiguration, AppOpenAdLoadCallback(
        continuation,
        priorityNum,
        typePriority,
        mediationAdConfiguration,
        configuration,
        mediationManager
    ))
}
