/*
 * Turns a mediation app-open load result into the value of a suspended coroutine. onSuccess
 * resumes it with an AdSuccess whose CacheEntry is built from the price bounds, the configuration
 * and the request placement. onFailure resumes it with an AdFailure, or with null. Both methods do
 * nothing once the continuation has completed, and otherwise log an AD_RESPONSE event.
 */
package com.dorvador.sdk.mediation

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class AppOpenAdLoadCallback(
    private val continuation: CancellableContinuation<*>,
    private val floorPrice: Double,
    private val ceilingPrice: Double,
    private val configuration: MediationAdConfiguration,
    private val requestConfiguration: AdRequestConfiguration,
    private val manager: DorvaDorMediationManager
) : MediationAdLoadCallback<MediationAppOpenAd, MediationCallback> {

    // The continuation is resumed with either an AdSuccess or an AdFailure.
    @Suppress("UNCHECKED_CAST")
    private val resultContinuation = continuation as Continuation<Any?>

    override fun onSuccess(ad: MediationAppOpenAd): MediationCallback? {

        // A continuation may be resumed only once. Returning here also skips the log and the
        // listener wrapping, and gives the caller null.
        if (continuation.isCompleted) return null

        resultContinuation.resume(
            AdSuccess(
                CacheEntry(
                    floorPrice = floorPrice,
                    ceilingPrice = ceilingPrice,
                    ad = ad,
                    timeStamp = System.currentTimeMillis(),
                    adUnit = configuration.adUnitId,
                    placement = requestConfiguration.placement,
                    headersBind = configuration.isHeadersBinding
                )
            )
        )

        AdLogger.log(
            requestId = configuration.reqId,
            eventType = EventType.AD_RESPONSE,
            adType = AdType.APP_OPEN,
            placementId = configuration.placement.id,
            placementUnit = configuration.adUnitId,
            adId = configuration.sdk_name
        )

        // This is null when the manager has no pending entry for this request or the entry has no
        // app-open listener, and then no callback is returned.
        val dorvadorCallback = manager.pendingCacheMap[requestConfiguration]?.appOpenAdEventsListener

        return if (dorvadorCallback != null) {
            // The returned receiver routes clicks, impressions and revenue to the handlers built
            // from this configuration.
            AppOpenAdListenerReceiver(
                listener = dorvadorCallback,
                onAdClicked = AppOpenClickHandler(configuration),
                onAdImpression = AppOpenImpressionHandler(configuration),
                onAdRevenuePaid = AppOpenRevenueLogger::logRevenue
            )
        } else {
            null
        }
    }

    override fun onFailure(e: AdError?) {

        if (continuation.isCompleted) return

        // A null error resumes with null, so the awaiting side gets neither an AdSuccess nor an
        // AdFailure.
        e?.let {
            resultContinuation.resume(AdFailure(it))
        } ?: resultContinuation.resume(null)

        AdLogger.log(
            requestId = configuration.reqId,
            eventType = EventType.AD_RESPONSE,
            adType = AdType.APP_OPEN,
            placementId = configuration.placement.id,
            placementUnit = configuration.adUnitId,
            adId = configuration.sdk_name,
            metaData = mapOf("errorLog" to "$e")
        )
    }
}
