/*
 * Resumes the waiting coroutine with the adapter's unified app-open load result. Success becomes
 * an AdSuccess holding a time-stamped CacheEntry, and failure becomes an AdFailure. Success is
 * logged too, and if the request has an app-open listener, a receiver is returned to forward
 * click, impression and revenue events.
 */
package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.analytics.ErrorConstants
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class UnifiedAoiAdLoadCallback(
    private val continuation: CancellableContinuation<AdResult<CacheEntry>>,
    private val sdkPriority: Double,
    private val adTypePriority: Double,
    private val configuration: MediationAdConfiguration,
    private val adRequest: AdRequestConfiguration,
    private val manager: DorvaDorMediationManager
) :
    MediationAdLoadCallback<MediationAppOpenAd, MediationCallback> {
    /**
     * The adapter must call only one of onSuccess or onFailure, and only once, because resuming
     * the continuation a second time throws.
     */
    override fun onSuccess(ad: MediationAppOpenAd): MediationCallback? {
        // The entry is stamped with the wall-clock load time in milliseconds. Its placement comes
        // from the request, while the logs use the configuration's placement.
        continuation.resume(
            AdSuccess(
                CacheEntry(
                    sdkPriority,
                    adTypePriority,
                    ad,
                    System.currentTimeMillis(),
                    configuration.adUnitId,
                    adRequest.placement,
                    configuration.isHeadersBinding,
                )
            )
        )
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_RESPONSE,
            AdType.UNIFIED_AOI,
            configuration.placement.id,
            configuration.adUnitId,
            configuration.sdk_name
        )
        // Returns null when no listener set is registered for this request or the set has no
        // app-open listener, so no events are forwarded.
        manager.listenersMap[adRequest]?.appOpenAdEventsListener?.let {
            return AppOpenAdListenerReceiver(
                it,
                UnifiedAoiClickAction(
                    configuration
                ),
                UnifiedAoiImpressionAction(
                    configuration
                ),
                AppOpenRevenueLogger
            )
        }
        return null
    }

    override fun onFailure(error: AdError?) {
        // A null error becomes a PARAM_NO_FILL failure, and the log records it as the text null.
        error?.let {
            continuation.resume(AdFailure(it))
        } ?: continuation.resume(AdFailure(AdError(ErrorConstants.PARAM_NO_FILL, "No fill")))
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_RESPONSE,
            AdType.UNIFIED_AOI,
            configuration.placement.id,
            configuration.adUnitId,
            configuration.sdk_name,
            params = buildMap { put("errorLog", "$error") })
    }
}
