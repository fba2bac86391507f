/*
 * Delivers the result of one rewarded ad load to a suspended coroutine. Unlike the other load
 * callbacks, every resume is guarded by isCompleted, so a callback that arrives after the
 * continuation finished is ignored. On success it returns a RewardedAdListenerReceiver when a
 * pending rewarded listener exists. That receiver has the manager cache again via
 * cacheAdAfterAdImpression on both impression and close. Failures resume with an AdFailure, or
 * with null when the error is null, and are logged even when no resume happens.
 */
package com.dorvador.sdk.mediation

import android.util.Log
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class RewardedAdLoadCallback(
    private val continuation: CancellableContinuation<Any?>,
    private val bidPrice : Double,
    private val floorPrice : Double,
    private val adConfiguration : MediationAdConfiguration,
    private val requestConfiguration: AdRequestConfiguration,
    private val mediationManager : DorvaDorMediationManager
) :  MediationAdLoadCallback<MediationRewardedAd, MediationCallback> {

    override fun onSuccess(ad: MediationRewardedAd): MediationCallback? {
        // isCompleted is true once the continuation has been resumed or cancelled. Resuming an
        // already resumed CancellableContinuation throws IllegalStateException, so a repeated or
        // late success is dropped here. In that case no AD_RESPONSE is logged and null is
        // returned.
        if (!continuation.isCompleted) {
            continuation.resume(
                AdSuccess(
                    data = CacheEntry(
                        bidPrice = this.bidPrice,
                        floorPrice = this.floorPrice,
                        data = ad,
                        timestamp = System.currentTimeMillis(),
                        adUnitId = adConfiguration.adUnitId,
                        placement = requestConfiguration.placement,
                        isHeaderBidding = adConfiguration.isHeadersBinding
                    )
                )
            )

            AdLogger.log(
                reqId = adConfiguration.reqId,
                eventType = EventType.AD_RESPONSE,
                adType = AdType.REWARDED,
                placementId = adConfiguration.placement.id,
                adUnitId = adConfiguration.adUnitId,
                sdkName = adConfiguration.sdk_name
            )

            // The lookup is keyed by the request configuration. A missing entry or a missing
            // rewardedAdEventsListener leads to the null return below.
            val wrapper = mediationManager.pendingCacheMap[requestConfiguration]
            val innerLoadListener = wrapper?.rewardedAdEventsListener
            if (wrapper != null && innerLoadListener != null) {
                // Closing the ad also calls cacheAdAfterAdImpression, as an impression does,
                // but logs no impression event.
                return RewardedAdListenerReceiver(
                    listener = innerLoadListener,
                    onAdClicked = clickedCallbackFor(adConfiguration = adConfiguration),
                    onAdImpression = {
                        mediationManager.cacheAdAfterAdImpression(requestConfiguration)
                        AdLogger.log(
                            reqId = adConfiguration.reqId,
                            eventType = EventType.AD_IMPRESSION,
                            adType = AdType.REWARDED,
                            placementId = adConfiguration.placement.id,
                            adUnitId = adConfiguration.adUnitId,
                            sdkName = adConfiguration.sdk_name,
                        )
                    },
                    onAdClosed = {
                        mediationManager.cacheAdAfterAdImpression(requestConfiguration)
                    },
                    onAdRevenuePaid = { revenue, adUnitId, adapter ->
                        Log.d("DorvadorMediationManager", "revenue $revenue")
                    }
                )
            }
        }

        // Reached when the continuation was already complete, or when no rewarded listener is
        // pending for this request.
        return null
    }

    /**
     * A null error resumes the continuation with null, so the loader stops waiting. The log below
     * still runs.
     */
    override fun onFailure(error: AdError?) {
        // The null and non-null cases are checked separately, and each re-reads isCompleted, so at
        // most one resume happens per call. The AD_RESPONSE log below is written even when the
        // continuation was already complete.
        if (error == null && !continuation.isCompleted) continuation.resume(null)
        error?.let {
            if (!continuation.isCompleted) {
                continuation.resume(AdFailure(error))
            }
        }

        AdLogger.log(
            reqId = adConfiguration.reqId,
            eventType = EventType.AD_RESPONSE,
            adType = AdType.REWARDED,
            placementId = adConfiguration.placement.id,
            adUnitId = adConfiguration.adUnitId,
            sdkName = adConfiguration.sdk_name,
            params = buildMap { put("errorLog", error.toString()) }
        )
    }

}
