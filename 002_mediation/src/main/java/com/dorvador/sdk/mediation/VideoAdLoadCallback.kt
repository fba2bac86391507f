/*
 * Resumes the waiting coroutine with the adapter's video load result. Success yields an AdSuccess
 * with a time-stamped CacheEntry, and failure yields an AdFailure. Unlike the app-open callback, a
 * successful load here logs no response event.
 */
package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.analytics.ErrorConstants
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class VideoAdLoadCallback(
    private val continuation: CancellableContinuation<AdResult<CacheEntry>>,
    private val sdkPriority: Double,
    private val adTypePriority: Double,
    private val configuration: MediationAdConfiguration,
    private val adRequest: AdRequestConfiguration,
    private val manager: DorvaDorMediationManager
) :
    MediationAdLoadCallback<MediationVideoAd, MediationCallback> {

    override fun onSuccess(ad: MediationVideoAd): MediationCallback? {

        // Resume must happen once only; a second call from the adapter to either method throws.
        continuation.resume(
            AdSuccess(
                CacheEntry(
                    sdkPriority,
                    adTypePriority,
                    ad,
                    System.currentTimeMillis(),
                    configuration.adUnitId,
                    adRequest.placement,
                    configuration.isHeadersBinding
                )
            )
        )

        // When the request has a video listener, the returned receiver forwards clicks,
        // impressions (which also trigger caching) and revenue through AdRevenueLogger. Otherwise
        // it returns null.
        manager.listenersMap[adRequest]?.videoAdEventsListener?.let {
            return VideoAdListenerReceiver(
                it,
                VideoAdClickAction(
                    configuration
                ),
                VideoAdImpressionAction(adRequest, manager, configuration),
                AdRevenueLogger
            )
        }
        return null
    }

    override fun onFailure(error: AdError?) {
        // A null error is reported as PARAM_NO_FILL, while the logged error string reads null.
        error?.let {
            continuation.resume(AdFailure(it))
        } ?: continuation.resume(AdFailure(AdError(ErrorConstants.PARAM_NO_FILL, "No fill")))
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_RESPONSE,
            AdType.VIDEO,
            configuration.placement.id,
            configuration.adUnitId,
            configuration.sdk_name,
            params = buildMap { put("errorLog", "$error") })
    }
}
