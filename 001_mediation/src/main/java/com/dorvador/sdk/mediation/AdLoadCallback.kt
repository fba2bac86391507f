/*
 * Turns one mediation load attempt into the result of a suspended request. A success resumes the
 * continuation with a timestamped CacheEntry and may hand back listener hooks, while a failure
 * resumes it with AdFailure. Only the first outcome counts, since the continuation is checked
 * before each resume, and each outcome that resumes it is also logged as an AD_RESPONSE event.
 */
package com.dorvador.sdk.mediation

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class AdLoadCallback(
    private val minRevenue: Double,
    private val maxRevenue: Double,
    private val requestConfiguration: AdRequestConfiguration,
    private val manager: DorvaDorMediationManager,
    private val adType: AdType,
    private val adConfiguration: MediationAdConfiguration,
    private val continuation: CancellableContinuation<AdResult<CacheEntry>>,
) : MediationAdLoadCallback<Ad, MediationCallback> {

    override fun onFailure(error: com.dorvador.sdk.mediation.AdError?) {
        // A failure arriving after the continuation has already finished or been cancelled is
        // dropped without logging.
        if (continuation.isCompleted) return
        // A null error resumes it with a no-fill failure; the failure is still logged.
        error?.let {
            // Resuming a completed CancellableContinuation again throws, so the check guards this
            // resume.
            if (!continuation.isCompleted) continuation.resume(AdFailure(error = it))
        } ?: continuation.resume(AdFailure(error = AdError(3, "No fill")))
        // For a null error the errorLog value is the text null, though the result carries the
        // no-fill error.
        AdLogger.log(
            reqId = adConfiguration.reqId,
            eventType = EventType.AD_RESPONSE,
            placementId = adConfiguration.placement.id,
            adUnitId = adConfiguration.adUnitId,
            sdk = adConfiguration.sdk_name,
            extraParams = mutableMapOf("errorLog" to error.toString()),
            adType = adType
        )
    }

    override fun onSuccess(ad: Ad): MediationCallback? {
        // A late success after the continuation has finished resumes nothing, logs nothing and
        // returns null.
        if (!continuation.isCompleted) {
            continuation.resume(
                AdSuccess(
                    data = CacheEntry(
                        minRevenue = minRevenue,
                        maxRevenue = maxRevenue,
                        ad = ad,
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
                placement = adConfiguration.placement.id,
                adunitId = adConfiguration.adUnitId,
                adnetworkname = adConfiguration.sdk_name,
                adType = adType
            )

            // Listener hooks are returned only if the request still has a wrapper with an
            // adListener in pendingCacheMap; otherwise the caller gets null.
            val adListenersWrapper =
                manager.pendingCacheMap[requestConfiguration] as AdListenersWrapper?
            if (adListenersWrapper?.adListener != null) {
                return AdListenerReceiver(
                    listener = adListenersWrapper.adListener,
                    onAdClicked = AdClickCallback(adConfiguration, adType),
                    onAdImpression = AdImpressionCallback(
                        manager,
                        requestConfiguration,
                        adConfiguration,
                        adType
                    ),
                    onAdRevenuePaid = RevenueLoggingCallback
                )
            }
        }
        return null
    }
}
