/*
 * Suspends a banner ad load until the adapter reports back, logging the adapter request first.
 * Unlike the app-open and banner-video loaders, the completion callback comes from the manager's
 * createAdLoadCallback, tagged with AdType.BANNER.
 */
package com.dorvador.sdk.mediation

import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun loadBannerAdCoroutine(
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
        AdType.BANNER,
        mediationAdConfiguration.placement.id,
        mediationAdConfiguration.adUnitId,
        mediationAdConfiguration.sdk_name
    )
    // The continuation is handed to the callback the manager builds. If the adapter never calls
    // it, the coroutine stays suspended until it is cancelled.
    adapter.loadBannerAd(
        mediationAdConfiguration,
        mediationManager.createAdLoadCallback(
            mediationAdConfiguration,
            continuation,
            configuration,
            priorityNum,
            typePriority,
            AdType.BANNER
        )
    )
}
