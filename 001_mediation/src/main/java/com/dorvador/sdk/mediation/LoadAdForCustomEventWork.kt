/*
 * Serves an ad for a custom mediation event from the ads cache. It waits for the manager's cache
 * job, looks up the requested placement, and dispatches the cached ad on the main thread under a
 * freshly generated ULID key. Error code 1 means the configuration is missing. Error code 2 means
 * either a missing placement or a null dispatch result.
 */
package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.analytics.ULID
import com.dorvador.sdk.mediation.util.sdkLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LoadAdForCustomEventWork(
    private val manager: DorvaDorMediationManager,
    private val listener: MediationAdListener,
    private val requestConfiguration: AdRequestConfiguration,
) {
    suspend fun run() {
        sdkLog("CustomMediationEvent", "DorvaDorMediationManager loadAdForCustomEvent called")
        // Suspends until the cache job completes, so the configuration and cache are read only
        // after preloading.
        manager.awaitCacheJob()
        sdkLog("CustomMediationEvent", "SDK and preload job completed")
        val config = manager.getAdConfiguration()
        if (config == null) {
            listener.onFailure(AdError(1, "Config not found"))
            return
        }

        val placement = manager.findPlacementById(config, requestConfiguration.placement)

        // A null dispatch result is reported the same way as a missing placement
        val result = if (placement == null) {
            null
        } else {
            // A new key is generated for each load request and passed to the dispatch.
            val key = ULID.generate()
            withContext(Dispatchers.Main) {
                dispatchAdLoadedEventFromAdsCache(
                    requestConfiguration,
                    manager,
                    listener,
                    placement,
                    key,
                    fromLoadAdService = false
                )
            }
        }

        if (result == null) {
            listener.onFailure(AdError(2, "Placement not found"))
        }
    }

}
