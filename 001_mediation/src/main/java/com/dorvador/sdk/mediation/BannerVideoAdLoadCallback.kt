/*
 * Turns a mediation banner-video load result into the value of a suspended coroutine. A passed
 * AtomicBoolean, not the continuation's state, guards the single resume. Whichever of onSuccess or
 * onFailure first flips the flag from false to true resumes the continuation, and later calls on
 * any callback holding the same flag only log. Every call writes the AD_RESPONSE log. A success
 * also returns a receiver that wraps the request's pending adEventsListener when one exists.
 */
package com.dorvador.sdk.mediation

import kotlinx.coroutines.CancellableContinuation
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class BannerVideoAdLoadCallback(
    private val resolvedFlag: AtomicBoolean,
    private val continuation: CancellableContinuation<*>,
    private val floorPrice: Double,
    private val ceilingPrice: Double,
    private val configuration: MediationAdConfiguration,
    private val requestConfiguration: AdRequestConfiguration,
    private val manager: DorvaDorMediationManager
) : MediationAdLoadCallback<MediationBannerVideoAd, MediationCallback> {

    // The continuation is resumed with either an AdSuccess or an AdFailure.
    @Suppress("UNCHECKED_CAST")
    private val resultContinuation = continuation as Continuation<Any?>

    override fun onSuccess(ad: MediationBannerVideoAd): MediationCallback? {

        // compareAndSet checks and marks in one atomic step, so two callbacks racing on one flag
        // cannot both resume. For example, a success followed by a failure resumes once, with an
        // AdSuccess.
        if (resolvedFlag.compareAndSet(false, true)) {
            resultContinuation.resume(
                AdSuccess(
                    CacheEntry(
                        sdkPriority = floorPrice,
                        adTypePriority = ceilingPrice,
                        ad = ad,
                        requestTimeInMs = System.currentTimeMillis(),
                        adUnitId = configuration.adUnitId,
                        placement = requestConfiguration.placement,
                        fromHeaderBiddingSdk = configuration.isHeadersBinding
                    )
                )
            )
        }

        AdLogger.log(
            requestId = configuration.reqId,
            eventType = EventType.AD_RESPONSE,
            adType = AdType.BANNER_VIDEO,
            placementId = configuration.placement.id,
            placementUnit = configuration.adUnitId,
            adId = configuration.sdk_name
        )

        val dorvadorCallback = manager.pendingCacheMap[requestConfiguration]?.adEventsListener

        // The receiver is returned even when this call lost the race and did not resume the
        // continuation.
        return if (dorvadorCallback != null) {
            AdListenerReceiver(
                listener = dorvadorCallback,
                clickHandler = BannerVideoClickHandler(configuration),
                impressionHandler = BannerVideoImpressionHandler(configuration),
                revenueLogger = BannerVideoRevenueLogger::logRevenue
            )
        } else {
            null
        }
    }

    override fun onFailure(e: AdError?) {

        if (resolvedFlag.compareAndSet(false, true)) {
            // A null error resumes with null rather than with an AdFailure.
            e?.let {
                resultContinuation.resume(AdFailure(it))
            } ?: resultContinuation.resume(null)
        }

        AdLogger.log(
            requestId = configuration.reqId,
            eventType = EventType.AD_RESPONSE,
            adType = AdType.BANNER_VIDEO,
            placementId = configuration.placement.id,
            placementUnit = configuration.adUnitId,
            adId = configuration.sdk_name,
            metaData = mapOf("errorLog" to "$e")
        )
    }
}
