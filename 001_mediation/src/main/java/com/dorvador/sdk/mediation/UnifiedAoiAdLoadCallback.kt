/*
 * Completes a suspended app-open ad load for a mediation adapter and sets up event forwarding for
 * the loaded ad. onSuccess resumes the continuation with an AdSuccess wrapping a CacheEntry and
 * logs an AD_RESPONSE of type UNIFIED_AOI. It then returns an AppOpenAdListenerReceiver built from
 * the request's appOpenAdEventsListener in the manager's pendingCacheMap. onFailure resumes with
 * AdFailure, or with null when the adapter passes no error, and logs the error text.
 */
package com.dorvador.sdk.mediation

import android.util.Log
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class UnifiedAoiAdLoadCallback(
    private val continuation: CancellableContinuation<AdResult<CacheEntry>?>,
    private val startTime: Double,
    private val endTime: Double,
    private val adConfiguration: MediationAdConfiguration,
    private val requestConfiguration: AdRequestConfiguration,
    private val manager: DorvaDorMediationManager
) : MediationAdLoadCallback<MediationAppOpenAd, MediationCallback?> {

    override fun onSuccess(ad: MediationAppOpenAd): com.dorvador.sdk.mediation.AppOpenAdListenerReceiver? {
        continuation.resume(
            value =AdSuccess(
                CacheEntry(
                    startTime = startTime,
                    endTime = endTime,
                    cacheObject = ad,
                    cacheTime = System.currentTimeMillis(),
                    adUnitId = adConfiguration.adUnitId,
                    placementConfiguration = requestConfiguration.placement,
                    isHeadersBidding = adConfiguration.isHeadersBinding
                )
            )
        )
        AdLogger.log(
            adConfiguration.reqId,
            EventType.AD_RESPONSE,
            AdType.UNIFIED_AOI,
            adConfiguration.placement.id,
            adConfiguration.adUnitId,
            adConfiguration.sdk_name,
        )
        val listenersWrapper = manager.pendingCacheMap[requestConfiguration]
        // A null return here means the caller still receives the ad through the continuation, but
        // no click, impression or revenue events are forwarded.
        val eventsListener = listenersWrapper?.appOpenAdEventsListener ?: return null

        return AppOpenAdListenerReceiver(
            eventsListener,
            adClickedCallback(adConfiguration),
            adImpressionCallback(adConfiguration),
            adRevenueCallback = { revenue, _, _ ->
                Log.d("DorvadorMediationManager", "revenue $revenue")
            }
        )
    }

    override fun onFailure(error: AdError?) {
        // A null error resumes the caller with a null result. Logging happens in both cases.
        continuation.resume(value = if (error != null) AdFailure(error = error) else null)
        AdLogger.log(
            adConfiguration.reqId,
            EventType.AD_RESPONSE,
            AdType.UNIFIED_AOI,
            adConfiguration.placement.id,
            adConfiguration.adUnitId,
            adConfiguration.sdk_name,
            extra = buildMap<String, String> {
                put("errorLog", "$error")
            },
        )
    }
}
