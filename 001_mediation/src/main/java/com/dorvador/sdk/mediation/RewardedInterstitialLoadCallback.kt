/*
 * Bridges a mediation adapter's rewarded-interstitial load result back into a suspended coroutine
 * and, on success, sets up event forwarding. The continuation receives an AdSuccess wrapping a
 * CacheEntry, an AdFailure, or null, and AdLogger then records the response. After resuming,
 * onSuccess looks up the listeners registered for this request in the manager's pendingCacheMap.
 * It returns a RewardedAdListenerReceiver whose impression handling calls the manager's
 * cacheAdAfterAdImpression. The continuation can be resumed only once, so the adapter must call
 * exactly one of onSuccess or onFailure, and only once.
 */
package com.dorvador.sdk.mediation

import android.util.Log
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class RewardedInterstitialLoadCallback(
    private val continuation: CancellableContinuation<AdResult<CacheEntry>?>,
    private val startTime: Double,
    private val endTime: Double,
    private val adConfiguration: MediationAdConfiguration,
    private val requestConfiguration: AdRequestConfiguration,
    private val manager: DorvaDorMediationManager
) : MediationAdLoadCallback<MediationRewardedAd, MediationCallback?> {

    /**
     * startTime and endTime are passed through unchanged. cacheTime is stamped with wall-clock
     * milliseconds at the moment the ad arrives.
     */
    override fun onSuccess(ad: MediationRewardedAd): MediationCallback? {
        continuation.resume(
            AdSuccess(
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
            AdType.REWARDED_INTERSTITIAL,
            adConfiguration.placement.id,
            adConfiguration.adUnitId,
            adConfiguration.sdk_name,
        )
        val listenersWrapper = manager.pendingCacheMap[requestConfiguration]
        // If no wrapper is registered for this request, or the wrapper has no rewarded listener,
        // null is returned. The ad still reaches the caller through the continuation, but no event
        // forwarding is attached.
        val eventsListener = listenersWrapper?.rewardedAdEventsListener ?: return null

        return RewardedAdListenerReceiver(
            eventsListener,
            onAdClicked = adClickedCallback(adConfiguration),
            onAdImpression = {
                manager.cacheAdAfterAdImpression(requestConfiguration)
                AdLogger.log(
                    adConfiguration.reqId,
                    EventType.AD_IMPRESSION,
                    AdType.REWARDED_INTERSTITIAL,
                    adConfiguration.placement.id,
                    adConfiguration.adUnitId,
                    adConfiguration.sdk_name,
                )
            },
            { manager.cacheAdAfterAdImpression(requestConfiguration) },
            onAdRevenuePaid = { revenue, _, _ ->
                Log.d("DorvadorMediationManager", "revenue $revenue")
            }
        )
    }

    override fun onFailure(error: AdError?) {
        // A non-null error resumes the continuation with a failure, a null error with null. The log below runs either way.
        if (error != null) continuation.resume(value = AdFailure(error = error)) else continuation.resume(value = null)
        AdLogger.log(
            adConfiguration.reqId,
            EventType.AD_RESPONSE,
            AdType.REWARDED_INTERSTITIAL,
            adConfiguration.placement.id,
            adConfiguration.adUnitId,
            adConfiguration.sdk_name,
            extra = buildMap<String, String> {
                put("errorLog", "$error")
            },
        )
    }
}
