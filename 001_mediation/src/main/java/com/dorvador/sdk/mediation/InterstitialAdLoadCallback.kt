/*
 * Carries the result of one interstitial load from the network adapter back to a suspended
 * coroutine. onSuccess resumes the continuation with an AdSuccess that holds a CacheEntry, and
 * onFailure resumes it with an AdFailure. Either way an AD_RESPONSE event is then logged. On
 * success the request's entry is also looked up in the manager's pendingCacheMap. If that entry
 * has an interstitial listener, a receiver is returned that forwards show-time events with click,
 * impression and revenue hooks attached.
 */
package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.analytics.ErrorConstants
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class InterstitialAdLoadCallback(
    private val continuation: CancellableContinuation<Any?>,
    private val bidPrice : Double,
    private val floorPrice : Double,
    private val adConfiguration : MediationAdConfiguration,
    private val requestConfiguration: AdRequestConfiguration,
    private val mediationManager : DorvaDorMediationManager
) :  MediationAdLoadCallback<MediationInterstitialAd, MediationCallback> {

    /**
     * The bid and floor prices given at construction go into the CacheEntry unchanged, with the
     * load time in milliseconds as its timestamp. The entry takes its placement from the request
     * configuration, while the log below uses the placement id of the ad configuration.
     */
    override fun onSuccess(ad: MediationInterstitialAd): MediationCallback? {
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
            adType = AdType.INTERSTITIAL,
            placementId = adConfiguration.placement.id,
            adUnitId = adConfiguration.adUnitId,
            sdkName = adConfiguration.sdk_name
        )

        // The lookup is keyed by the same AdRequestConfiguration the load used. With no pending
        // entry, or an entry without an interstitialAdEventsListener, the method returns null and
        // no event receiver is handed back.
        val wrapper = mediationManager.pendingCacheMap[requestConfiguration]
        val innerLoadListener = wrapper?.interstitialAdEventsListener
        if (wrapper != null && innerLoadListener != null) {
            return InterstitialAdListenerReceiver(
                listener = innerLoadListener,
                onAdClicked = clickedCallbackFor(adConfiguration = adConfiguration),
                onAdImpression = impressionCallbackFor(
                    requestConfig = requestConfiguration,
                    mediationManager = mediationManager,
                    config = adConfiguration
                ),
                onAdRevenuePaid = revenueLogger
            )
        }
        return null
    }

    /**
     * A null error resumes the continuation with a no-fill failure. The log still runs and records
     * "null".
     */
    override fun onFailure(error: AdError?) {
        error?.let {
            continuation.resume(AdFailure(error))
        } ?: continuation.resume(AdFailure(AdError(ErrorConstants.PARAM_NO_FILL, "No fill")))

        AdLogger.log(
            reqId = adConfiguration.reqId,
            eventType = EventType.AD_RESPONSE,
            adType = AdType.INTERSTITIAL,
            placementId = adConfiguration.placement.id,
            adUnitId = adConfiguration.adUnitId,
            sdkName = adConfiguration.sdk_name,
            params = buildMap { put("errorLog", error.toString()) }
        )
    }

}
