/*
 * Passes the outcome of one native custom-format load to a suspended coroutine and records it. A
 * successful load resumes the continuation with an AdSuccess holding a CacheEntry and logs an
 * AD_RESPONSE. If a pending entry with an adEventsListener exists for the request, it returns an
 * AdListenerReceiver. A failed load resumes with an AdFailure, or with null when no error is
 * given, and is logged the same way.
 */
package com.dorvador.sdk.mediation

import android.util.Log
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class NativeCustomFormatAdLoadCallback(
    private val continuation: CancellableContinuation<Any?>,
    private val bidPrice : Double,
    private val floorPrice : Double,
    private val adConfiguration : MediationAdConfiguration,
    private val requestConfiguration: AdRequestConfiguration,
    private val mediationManager : DorvaDorMediationManager
) :  MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback> {

    /**
     * The CacheEntry keeps the bid and floor prices exactly as passed in and is stamped with the
     * time of success in milliseconds.
     */
    override fun onSuccess(ad: MediationNativeCustomFormatAd): MediationCallback? {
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
            adType = AdType.NATIVE_CUSTOM,
            placementId = adConfiguration.placement.id,
            adUnitId = adConfiguration.adUnitId,
            sdkName = adConfiguration.sdk_name
        )

        // Uses the request configuration as the key into pendingCacheMap. When there is no entry
        // or it lacks an adEventsListener, null is returned and the ad's events reach no listener.
        val wrapper = mediationManager.pendingCacheMap[requestConfiguration]
        val innerLoadListener = wrapper?.adEventsListener
        if (wrapper != null && innerLoadListener != null) {
            // The impression hook first calls the manager's cacheAdAfterAdImpression for this
            // request, then logs a NATIVE_CUSTOM impression without extra parameters.
            // clickedCallbackFor gets only the configuration here, and revenue goes only to the
            // debug log.
            return AdListenerReceiver(
                loadListener = innerLoadListener,
                clickedListener = clickedCallbackFor(adConfiguration = adConfiguration),
                impressionListener = {
                    mediationManager.cacheAdAfterAdImpression(requestConfiguration)
                    AdLogger.log(
                        reqId = adConfiguration.reqId,
                        eventType = EventType.AD_IMPRESSION,
                        adType = AdType.NATIVE_CUSTOM,
                        placementId = adConfiguration.placement.id,
                        adUnitId = adConfiguration.adUnitId,
                        sdkName = adConfiguration.sdk_name,
                    )
                },
                adRevenueCallback = { revenue, adUnitId, adapter ->
                    Log.d("DorvadorMediationManager", "revenue $revenue")
                }
            )
        }
        return null
    }

    /**
     * A null error resumes the continuation with null. The log entry is written with "null"
     * as errorLog.
     */
    override fun onFailure(error: AdError?) {
        error?.let {
            continuation.resume(AdFailure(error))
        } ?: continuation.resume(null)

        AdLogger.log(
            reqId = adConfiguration.reqId,
            eventType = EventType.AD_RESPONSE,
            adType = AdType.NATIVE_CUSTOM,
            placementId = adConfiguration.placement.id,
            adUnitId = adConfiguration.adUnitId,
            sdkName = adConfiguration.sdk_name,
            params = buildMap { put("errorLog", error.toString()) }
        )
    }

}
