/*
 * Carries the result of one native ad load back to a waiting coroutine and logs it. onSuccess
 * resumes the continuation with an AdSuccess wrapping a CacheEntry and logs an AD_RESPONSE. When
 * the manager holds a pending entry with an adEventsListener for this request, it also returns an
 * AdListenerReceiver. That receiver's impression hook calls the manager's cacheAdAfterAdImpression
 * and then logs the impression with a shortened headline and body. onFailure resumes with an
 * AdFailure, or with null when no error is given, and logs the response.
 */
package com.dorvador.sdk.mediation

import android.util.Log
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class NativeAdLoadCallback(
    private val continuation: CancellableContinuation<Any?>,
    private val bidPrice : Double,
    private val floorPrice : Double,
    private val adConfiguration : MediationAdConfiguration,
    private val requestConfiguration: AdRequestConfiguration,
    private val mediationManager : DorvaDorMediationManager
) :  MediationAdLoadCallback<MediationNativeAd, MediationCallback> {

    /**
     * Prices pass through unchanged into the CacheEntry, and the timestamp is the wall-clock time
     * at which the load succeeded.
     */
    override fun onSuccess(ad: MediationNativeAd): MediationCallback? {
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
            adType = AdType.NATIVE,
            placementId = adConfiguration.placement.id,
            adUnitId = adConfiguration.adUnitId,
            sdkName = adConfiguration.sdk_name
        )

        // The lookup is keyed by the same AdRequestConfiguration used for the load. A missing
        // entry or a missing adEventsListener makes the method return null, so no events are
        // forwarded.
        val wrapper = mediationManager.pendingCacheMap[requestConfiguration]
        val innerLoadListener = wrapper?.adEventsListener
        if (wrapper != null && innerLoadListener != null) {
            // Clicks are routed through clickedCallbackFor, which here also receives the ad. The
            // impression hook tells the manager about the impression before logging it, and
            // revenue is only written to the debug log.
            return AdListenerReceiver(
                loadListener = innerLoadListener,
                clickedListener = clickedCallbackFor(adConfiguration = adConfiguration, ad = ad),
                impressionListener = {
                    mediationManager.cacheAdAfterAdImpression(requestConfiguration)
                    AdLogger.log(
                        reqId = adConfiguration.reqId,
                        eventType = EventType.AD_IMPRESSION,
                        adType = AdType.NATIVE,
                        placementId = adConfiguration.placement.id,
                        adUnitId = adConfiguration.adUnitId,
                        sdkName = adConfiguration.sdk_name,
                        params = buildMap {
                            // headLine and body must both be non-null when the impression fires,
                            // since !! throws otherwise. Each is cut to its first 100 characters,
                            // so a 250-character body is logged as its first 100.
                            put("headline", ad.headLine!!.take(100))
                            put("body", ad.body!!.take(100))
                        }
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
     * Without an error the continuation is resumed with null, so the load does not stay
     * suspended. The response is logged either way, with "null" as errorLog.
     */
    override fun onFailure(error: AdError?) {
        error?.let {
            continuation.resume(AdFailure(error))
        } ?: continuation.resume(null)

        AdLogger.log(
            reqId = adConfiguration.reqId,
            eventType = EventType.AD_RESPONSE,
            adType = AdType.NATIVE,
            placementId = adConfiguration.placement.id,
            adUnitId = adConfiguration.adUnitId,
            sdkName = adConfiguration.sdk_name,
            params = buildMap { put("errorLog", error.toString()) }
        )
    }

}
