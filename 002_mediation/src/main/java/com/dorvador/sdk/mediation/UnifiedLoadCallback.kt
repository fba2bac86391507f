package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.analytics.ErrorConstants
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Internal wrapper to bridge the library's [MediationAdLoadCallback] to a Kotlin Coroutine
 * suspension point.
 *
 * This caller class handles two lifecycle phases:
 * 1.  **Loading**: Resumes the [continuation] with a success or failure result.
 * 2.  **Displaying**: On success, immediately returns an [AdListenerReceiver] based on user given [AdEventsListener].
 *     This ensures that events like "Impression" and "Click" are captured from
 * the moment the ad is returned, even before the UI attempts to show it.
 */
internal class UnifiedLoadCallback(
    private val continuation: CancellableContinuation<AdResult<CacheEntry>>,
    private val sdkPriority: Double,
    private val adTypePriority: Double,
    private val configuration: MediationAdConfiguration,
    private val adRequest: AdRequestConfiguration,
    private val manager: DorvaDorMediationManager
) :
    MediationAdLoadCallback<MediationUnifiedAd, MediationCallback> {

    /**
     * Called when a unified ad is successfully loaded by the adapter.
     *
     * **Execution Flow:**
     * 1.  **Resume Coroutine**: Resumes the suspended coroutine with an [AdSuccess] result,
     * returning a [CacheEntry] containing the loaded ad and metadata.
     * 2.  **Log Response**: Uses [AdLogger] to record the successful ad response event.
     * 3.  **Register Listener Receiver**: Retrieves any registered [AdEventsListener]
     * associated with the [adRequest]. If found, it creates and returns a
     * [AdListenerReceiver] to capture lifecycle events.
     *
     * @param ad The successfully loaded [MediationUnifiedAd] instance, ready to be shown to the user.
     * @return An object implementing [MediationCallback] to handle subsequent events (e.g., ad shown,
     * clicked, or closed by the adapter), or `null` if no [AdEventsListener] was found to process
     * those events.
     */
    override fun onSuccess(ad: MediationUnifiedAd): MediationCallback? {
        // 1. Resume the coroutine with the successful result
        continuation.resume(
            AdSuccess(
                CacheEntry(
                    sdkPriority = sdkPriority, adTypePriority =  adTypePriority,
                    ad = ad,
                    requestTimeInMs = System.currentTimeMillis(),
                    adUnitId = configuration.adUnitId,
                    placement = adRequest.placement,
                    fromHeaderBiddingSdk = configuration.isHeadersBinding,
                )
            )
        )

        // 2. Log the response event
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_RESPONSE,
            AdType.UNIFIED,
            configuration.placement.id,
            configuration.adUnitId,
            configuration.sdk_name
        )

        // 3. Return the ad event receiver if a listener is found
        return manager.listenersMap[adRequest]?.adsEventsListener?.let {
            // As in the rewarded path, the receiver exists only if listenersMap has an
            // adsEventsListener for this adRequest at load-success time; otherwise null is
            // returned. The click and impression callbacks are inline lambdas that capture this
            // callback's configuration and adRequest. Each loaded ad therefore logs under its own
            // reqId, placement and ad unit. On impression,
            // manager.cacheAdAfterAdImpression(adRequest) runs before AD_IMPRESSION is logged, so
            // that call is not delayed by logging. Unlike the rewarded path, no close callback is
            // passed here. Revenue events go to AdRevenueLogger.
            AdListenerReceiver(
                it,
                onAdClicked = {AdLogger.logEvent(
                    configuration.reqId,
                    EventType.AD_CLICKED,
                    AdType.UNIFIED,
                    configuration.placement.id,
                    configuration.adUnitId,
                    configuration.sdk_name
                )},
                onAdImpression = {
                    manager.cacheAdAfterAdImpression(adRequest)
                    AdLogger.logEvent(
                    configuration.reqId,
                    EventType.AD_IMPRESSION,
                    AdType.UNIFIED,
                    configuration.placement.id,
                    configuration.adUnitId,
                    configuration.sdk_name
                ) },
                onAdRevenuePaid = AdRevenueLogger
            )
        }    }

    /**
     * Called when the unified ad fails to load from the adapter.
     *
     * **Execution Flow:**
     * 1.  **Resume Coroutine with Failure**: If an error is present, it resumes the suspended coroutine
     * with an [AdFailure] result, propagating the error back to the caller.
     * 2.  **Log Failure**: Uses [AdLogger] to record the failure event, including the specific [error]
     * message in the extra data block.
     *
     * @param error The [AdError] object describing the reason for the ad load failure.
     */
    override fun onFailure(error: AdError?) {
        // 1. Resume the coroutine with the failure result a no-fill failure when no error is given
        error?.let { continuation.resume(AdFailure(it)) }
            ?: continuation.resume(AdFailure(AdError(ErrorConstants.PARAM_NO_FILL, "No fill")))

        // 2. Log the response event with failure details
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_RESPONSE,
            AdType.UNIFIED,
            configuration.placement.id,
            configuration.adUnitId,
            configuration.sdk_name,
            params = buildMap { put("errorLog", error.toString()) }
        )
    }
}
