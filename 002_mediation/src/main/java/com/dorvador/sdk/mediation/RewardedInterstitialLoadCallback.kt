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
 * 2.  **Displaying**: On success, immediately returns a [RewardedAdListenerReceiver].
 *     This ensures that events like "Impression" and "Close" are captured from
 * the moment the ad is returned, even before the UI attempts to show it.
 */
internal class RewardedInterstitialLoadCallback(
    private val continuation: CancellableContinuation<AdResult<CacheEntry>>,
    private val sdkPriority: Double,
    private val adTypePriority: Double,
    private val configuration: MediationAdConfiguration,
    private val adRequest: AdRequestConfiguration,
    private val manager:DorvaDorMediationManager

) :
    MediationAdLoadCallback<MediationRewardedAd, MediationCallback> {

    /**
     * Called when a rewarded interstitial ad is successfully loaded by the adapter.
     *
     * **Execution Flow:**
     * 1.  **Resume Coroutine**: Resumes the suspended coroutine with an [AdSuccess] result,
     * returning a [CacheEntry] containing the loaded ad and metadata.
     * 2.  **Log Response**: Uses [AdLogger] to record the successful ad response event.
     * 3.  **Register Listener Receiver**: Retrieves any registered [RewardedAdEventsListener]
     * associated with the [adRequest]. If found, it creates and returns a
     * [RewardedAdListenerReceiver] to capture lifecycle events.
     *
     * @param ad The successfully loaded [MediationRewardedAd] instance, ready to be shown to the user.
     * @return An object implementing [MediationCallback] to handle subsequent events (e.g., ad shown,
     * clicked, or closed by the adapter), or `null` if no [RewardedAdEventsListener] was found to process
     * those events.
     */
    override fun onSuccess(ad: MediationRewardedAd): MediationCallback? {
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
            AdType.REWARDED_INTERSTITIAL,
            configuration.placement.id,
            configuration.adUnitId,
            configuration.sdk_name
        )

        // 3. Return the ad event receiver if a listener is found
        return manager.listenersMap[adRequest]?.rewardedAdEventsListener?.let {

            // The listener is looked up only once, when the load succeeds, so a listener
            // registered for this adRequest after that moment is never attached to this ad. If
            // listenersMap has no entry for adRequest, or the entry has no
            // rewardedAdEventsListener, onSuccess returns null and the adapter gets no receiver.
            // The continuation has already been resumed by then, so the load still succeeds either
            // way. Each action gets only what it uses: the click action needs just configuration
            // for logging, while the impression and close actions also take ad, manager and
            // adRequest. Revenue events go to RewardedRevenueLogger.
            RewardedAdListenerReceiver(
                it,
                onAdClicked = RewardedInterstitialClickedCallback(configuration),
                onAdImpression = RewardedInterstitialImpressionCallback(ad,manager,adRequest,configuration),
                onAdClosed = RewardedInterstitialCacheCallback(ad,manager,adRequest),
                onAdRevenuePaid = RewardedRevenueLogger
            )
        }
    }

    /**
     * Called when the rewarded interstitial ad fails to load from the adapter.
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
        // 1. Resume the coroutine with the failure result, a no-fill failure when no error is given
        if (error != null) continuation.resume(AdFailure(error))
        else continuation.resume(AdFailure(AdError(ErrorConstants.PARAM_NO_FILL, "No fill")))

        // 2. Log the response event with failure details
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_RESPONSE,
            AdType.REWARDED_INTERSTITIAL,
            configuration.placement.id,
            configuration.adUnitId,
            configuration.sdk_name,
            params = buildMap { put("errorLog", error.toString()) }
        )
    }
}
