/*
 * Bridges one partner app-open ad load to a suspended coroutine. The load result resumes the
 * continuation with either a CacheEntry success or an AdFailure, and each outcome is logged as an
 * AD_RESPONSE event. On success it also hands the partner a MediationCallback built from the
 * listener the manager has registered for this same AdRequestConfiguration, so later impressions
 * and clicks are logged too. Both callbacks return early once the continuation is completed.
 */
package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.analytics.ErrorConstants
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class AppOpenAdLoadCallback(
    private val continuation: CancellableContinuation<AdResult<CacheEntry>>,
    private val sdkPriority: Double,
    private val adTypePriority: Double,
    private val configuration: MediationAdConfiguration,
    private val adRequest: AdRequestConfiguration,
    private val manager: DorvaDorMediationManager
) : MediationAdLoadCallback<MediationAppOpenAd, MediationCallback> {

    override fun onSuccess(ad: MediationAppOpenAd): MediationCallback? {
        // isCompleted is also true after cancellation, so a late success returns no callback and
        // is not logged.
        if (continuation.isCompleted) return null

        continuation.resume(
            AdSuccess(
                data = CacheEntry(
                    sdkPriority = sdkPriority, adTypePriority = adTypePriority, ad = ad,
                    requestTimeInMs = System.currentTimeMillis(),
                    adUnitId = configuration.adUnitId,
                    placement = adRequest.placement,
                    fromHeaderBiddingSdk = configuration.isHeadersBinding
                )
            )
        )
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_RESPONSE,
            AdType.APP_OPEN,
            configuration.placement.id,
            configuration.adUnitId,
            configuration.sdk_name
        )

        // Null when no appOpenAdEventsListener is registered for this request; revenue events are
        // ignored.
        return manager.listenersMap[adRequest]?.appOpenAdEventsListener?.let { mediationAppOpenAdListener ->
            AppOpenAdListenerReceiver(
                listener = mediationAppOpenAdListener,
                onAdImpression = {
                    AdLogger.logEvent(
                        configuration.reqId,
                        EventType.AD_IMPRESSION,
                        AdType.APP_OPEN,
                        configuration.placement.id,
                        configuration.adUnitId,
                        configuration.sdk_name
                    )
                },

                onAdClicked = {
                    AdLogger.logEvent(
                        configuration.reqId,
                        EventType.AD_CLICKED,
                        AdType.APP_OPEN,
                        configuration.placement.id,
                        configuration.adUnitId,
                        configuration.sdk_name
                    )
                },

                onAdRevenuePaid = { _, _, _ -> }
            )
        }
    }

    override fun onFailure(error: AdError?) {

        // Same guard as onSuccess: a completed or cancelled continuation means the failure is
        // dropped without logging.
        if (continuation.isCompleted) return
        if (error != null) {
            continuation.resume(
                AdFailure(error)
            )
        } else {
            // A null error is reported as no fill with PARAM_NO_FILL.
            continuation.resume(AdFailure(AdError(ErrorConstants.PARAM_NO_FILL, "No fill")))
        }

        // The string template turns a null error into the text null in errorLog.
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_RESPONSE,
            AdType.APP_OPEN,
            configuration.placement.id,
            configuration.adUnitId,
            configuration.sdk_name,
            params = mapOf("errorLog" to "$error")
        )
    }
}
