/*
 * Resumes a suspended video ad load with the outcome reported by a mediation adapter and prepares
 * event forwarding. onSuccess wraps the ad in a CacheEntry inside an AdSuccess and resumes the
 * continuation. It then returns a VideoAdListenerReceiver built from the request's
 * videoAdEventsListener in the manager's pendingCacheMap. An impression asks the manager to
 * cacheAdAfterAdImpression for the same request and logs AD_IMPRESSION. onFailure always resumes
 * with an AdFailure, never with null.
 */
package com.dorvador.sdk.mediation

import android.util.Log
import com.dorvador.sdk.mediation.analytics.ErrorConstants
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class VideoAdLoadCallback(
    private val continuation: CancellableContinuation<AdResult<CacheEntry>?>,
    private val startTime: Double,
    private val endTime: Double,
    private val adConfiguration: MediationAdConfiguration,
    private val requestConfiguration: AdRequestConfiguration,
    private val manager: DorvaDorMediationManager
) : MediationAdLoadCallback<MediationVideoAd, MediationCallback?> {

    override fun onSuccess(ad: MediationVideoAd): VideoAdListenerReceiver? {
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
        // There are two separate early returns: no wrapper for this request configuration, or a
        // wrapper without a video listener. In both cases the ad still reaches the caller through
        // the continuation.
        val listenersWrapper =
            manager.pendingCacheMap[requestConfiguration] ?: return null

        val eventsListener =
            listenersWrapper.videoAdEventsListener ?: return null

        return VideoAdListenerReceiver(
            eventsListener,
            adClickedCallback(adConfiguration),
            onAdImpression = {
                manager.cacheAdAfterAdImpression(requestConfiguration)
                AdLogger.log(
                    adConfiguration.reqId,
                    EventType.AD_IMPRESSION,
                    AdType.VIDEO,
                    adConfiguration.placement.id,
                    adConfiguration.adUnitId,
                    adConfiguration.sdk_name,
                )
            },
            onAdRevenuePaid = { revenue, _, _ ->
                Log.d("DorvadorMediationManager", "revenue $revenue")
            }
        )

    }

    override fun onFailure(error: AdError?) {
        // A null error resumes the continuation with a no-fill failure. The response is still
        // logged.
        continuation.resume(value = AdFailure(error = error ?: AdError(ErrorConstants.PARAM_NO_FILL, "No fill")))
        AdLogger.log(
            adConfiguration.reqId,
            EventType.AD_RESPONSE,
            AdType.VIDEO,
            adConfiguration.placement.id,
            adConfiguration.adUnitId,
            adConfiguration.sdk_name,
            extra = buildMap<String, String> {
                // The logged text comes from the adapter's original error. A null error therefore
                // logs "null", even though the continuation received the no-fill AdError.
                put("errorLog", "$error")
            },
        )
    }
}
