/*
 * Bridges an ad network's load result into a suspended coroutine. onSuccess resumes it with a
 * CacheEntry built from the priorities, request time and ad unit, logs AD_RESPONSE, and returns a
 * listener that logs clicks and impressions. onFailure resumes it with an AdFailure. Each path
 * first returns if the continuation is already completed, so only the first result resumes it.
 */
package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.analytics.ErrorConstants
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class DorvaDorMediationAdLoadCallback(
    private val continuation: CancellableContinuation<AdResult<CacheEntry>>,
    private val sdkPriority: Double,
    private val adTypePriority: Double,
    private val configuration: MediationAdConfiguration,
    private val adRequest: AdRequestConfiguration,
    private val adType: AdType,
    private val manager: DorvaDorMediationManager
) : MediationAdLoadCallback<Ad, MediationCallback> {
    override fun onSuccess(ad: Ad): MediationCallback? {
        // A second success after completion would otherwise resume the continuation twice, which
        // throws; returning null also gives the network no event callback.
        if (continuation.isCompleted) return null

        continuation.resume(
            AdSuccess(
                CacheEntry(
                    sdkPriority = sdkPriority,
                    adTypePriority = adTypePriority,
                    ad = ad,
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
            adType,
            configuration.placement.id,
            configuration.adUnitId,
            sdk = configuration.sdk_name
        )

        // Returns null, so no clicks or impressions are logged here, unless listenersMap holds an
        // adsEventsListener for this exact adRequest; revenue callbacks are ignored.
        return manager.listenersMap[adRequest]?.adsEventsListener?.let { adsEventsListener ->
            AdListenerReceiver(
                listener = adsEventsListener,
                onAdClicked = {
                    AdLogger.logEvent(
                        configuration.reqId,
                        EventType.AD_CLICKED,
                        adType,
                        configuration.placement.id,
                        configuration.adUnitId,
                        sdk = configuration.sdk_name
                    )
                },
                onAdImpression = {
                    // AppLovin ads are not re-cached on impression here
                    if (ad.sdk != SDK.APPLOVIN) manager.cacheAdAfterAdImpression(adRequest)

                    AdLogger.logEvent(
                        configuration.reqId,
                        EventType.AD_IMPRESSION,
                        adType,
                        configuration.placement.id,
                        configuration.adUnitId,
                        sdk = configuration.sdk_name
                    )
                },
                onAdRevenuePaid = { _, _, _ -> }
            )
        }
    }

    /**
     * A null error resumes it with a no-fill failure, and the response is still logged below.
     */
    override fun onFailure(error: AdError?) {
        // Skips both resuming and the response log once a result has already been delivered.
        if (continuation.isCompleted) return
        error?.let {
            if (continuation.isCompleted.not())
                continuation.resume(AdFailure(it))
        }
        // Only a null error reaches this; the let above handles every non-null error.
        if (error == null) continuation.resume(AdFailure(AdError(ErrorConstants.PARAM_NO_FILL, "No fill")))
        // The errorLog param holds the error's string form, which is "null" when no error was
        // given.
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_RESPONSE, adType, configuration.placement.id,
            configuration.adUnitId,
            sdk = configuration.sdk_name,
            params = mutableMapOf<String, String>().apply {
                set("errorLog", "$error")
            }
        )
    }
}
