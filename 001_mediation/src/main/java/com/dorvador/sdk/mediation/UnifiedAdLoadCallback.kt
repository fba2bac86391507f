/*
 * Delivers a unified ad loaded by a mediation adapter to the coroutine waiting on it, then
 * attaches event forwarding. onSuccess resumes the continuation with an AdSuccess holding a
 * CacheEntry and logs an AD_RESPONSE of type UNIFIED. It then returns an AdListenerReceiver built
 * from the request's adEventsListener in the manager's pendingCacheMap. Its impression callback
 * asks the manager to cacheAdAfterAdImpression for the same request configuration, then logs
 * AD_IMPRESSION. onFailure resumes with AdFailure or null and logs the error text.
 */
package com.dorvador.sdk.mediation

import android.util.Log
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class UnifiedAdLoadCallback(
    private val continuation: CancellableContinuation<AdResult<CacheEntry>?>,
    private val startTime: Double,
    private val endTime: Double,
    private val adConfiguration: MediationAdConfiguration,
    private val requestConfiguration: AdRequestConfiguration,
    private val manager: DorvaDorMediationManager
) : MediationAdLoadCallback<MediationUnifiedAd, MediationCallback?> {

    override fun onSuccess(ad: MediationUnifiedAd): com.dorvador.sdk.mediation.AdListenerReceiver? {
        // Resuming first hands the result to the suspended loader before any logging or listener
        // lookup. A second resume on the same continuation would throw, so this callback must
        // serve a single load.
        continuation.resume(
            value =AdSuccess(
                CacheEntry(
                    startTime = startTime,
                    endTime = endTime,
                    cacheObject = ad,
                    cacheTime = System.currentTimeMillis(),
                    adUnitId = adConfiguration.adUnitId,
                    placementConfiguration = requestConfiguration.placement,
                    isHeadersBidding = adConfiguration.isHeadersBinding,
                )
            )
        )
        AdLogger.log(
            reqId = adConfiguration.reqId,
            eventType = EventType.AD_RESPONSE,
            adType = AdType.UNIFIED,
            placementId = adConfiguration.placement.id,
            adUnitId = adConfiguration.adUnitId,
            network = adConfiguration.sdk_name
        )
        // The request configuration is the map key, so it must equal the one registered when the
        // load began. A missing entry, or a missing adEventsListener, yields null and no
        // forwarding.
        val listenersWrapper = manager.pendingCacheMap[requestConfiguration]
        val eventsListener = listenersWrapper?.adEventsListener ?: return null

        return com.dorvador.sdk.mediation.AdListenerReceiver(
            eventsListener,
            adClickedCallback(adConfiguration),
            adImpressionCallback = {
                manager.cacheAdAfterAdImpression(requestConfiguration)
                AdLogger.log(
                    adConfiguration.reqId,
                    EventType.AD_IMPRESSION,
                    AdType.UNIFIED,
                    adConfiguration.placement.id,
                    adConfiguration.adUnitId,
                    adConfiguration.sdk_name,
                )
            },
            adRevenueCallback = { revenue, _, _ ->
                Log.d("DorvadorMediationManager", "revenue $revenue")
            }
        )
    }

    override fun onFailure(error: AdError?) {
        // A null error resumes the continuation with null. The failure is still logged below.
        if (error != null) continuation.resume(value = AdFailure(error = error)) else continuation.resume(value = null)
        AdLogger.log(
            reqId = adConfiguration.reqId,
            eventType = EventType.AD_RESPONSE,
            adType = AdType.UNIFIED,
            placementId = adConfiguration.placement.id,
            adUnitId = adConfiguration.adUnitId,
            network = adConfiguration.sdk_name,
            extra = buildMap<String, String> {
                put("errorLog", "$error")
            },
        )
    }
}
