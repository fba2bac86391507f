/*
 * Suspends while an adapter loads a rewarded ad and resumes with an AdResult holding a CacheEntry
 * or an AdFailure. Both callbacks check whether the continuation has already completed before
 * resuming it, so a result that arrives late, for example after cancellation, does not resume it a
 * second time. On success, events from the shown ad reach the request's rewarded listener through
 * a receiver that also logs clicks and impressions and calls the manager's
 * cacheAdAfterAdImpression for the request.
 */
package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.analytics.ErrorConstants
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun loadRewarded(
    sdkPriority: Double,
    adTypePriority: Double,
    adRequest: AdRequestConfiguration,
    manager: DorvaDorMediationManager,
    adapter: Adapter,
    configuration: MediationAdConfiguration,
): AdResult<CacheEntry> =
    suspendCancellableCoroutine { continuation ->

        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_REQUEST_ADAPTER, AdType.REWARDED,
            configuration.placement.id,
            configuration.adUnitId,
            configuration.sdk_name
        )

        adapter.loadRewardedAd(configuration, object :
            MediationAdLoadCallback<MediationRewardedAd, MediationCallback> {
            override fun onSuccess(ad: MediationRewardedAd): MediationCallback? {

                // A success that arrives after cancellation or an earlier resume returns null, so
                // no receiver is attached and no response is logged.
                if (continuation.isCompleted) return null

                continuation.resume(
                    value = AdSuccess(
                        data = CacheEntry(
                            sdkPriority = sdkPriority,
                            adTypePriority = adTypePriority,
                            ad = ad,
                            requestTimeInMs = System.currentTimeMillis(),
                            adUnitId = configuration.adUnitId,
                            placement = adRequest.placement,
                            fromHeaderBiddingSdk = configuration.isHeadersBinding,
                        )
                    )
                )

                AdLogger.logEvent(
                    configuration.reqId,
                    EventType.AD_RESPONSE, AdType.REWARDED,
                    configuration.placement.id,
                    configuration.adUnitId,
                    configuration.sdk_name
                )

                // Without an AdListenersWrapper holding a rewarded listener for this request, the
                // ad is still delivered but null is returned, so click and impression logging and
                // the cacheAdAfterAdImpression call never happen for it.
                val rewardedAdEventsListener =
                    (manager.listenersMap[adRequest] as? AdListenersWrapper)?.rewardedAdEventsListener

                if (rewardedAdEventsListener != null) {
                    // Only one of the impression and close handlers calls cacheAdAfterAdImpression
                    // for a given ad: the impression handler for every SDK except APPLOVIN, and
                    // the close handler for APPLOVIN. Changing one condition without the other
                    // would make the call happen twice or not at all.
                    return RewardedAdListenerReceiver(
                        listener = rewardedAdEventsListener,
                        onAdClicked = {
                            AdLogger.logEvent(
                                configuration.reqId,
                                EventType.AD_CLICKED, AdType.REWARDED,
                                configuration.placement.id,
                                configuration.adUnitId,
                                configuration.sdk_name
                            )
                        },
                        onAdImpression = {
                            if (ad.sdk != SDK.APPLOVIN) manager.cacheAdAfterAdImpression(adRequest)
                            AdLogger.logEvent(
                                configuration.reqId,
                                EventType.AD_IMPRESSION, AdType.REWARDED,
                                configuration.placement.id,
                                configuration.adUnitId,
                                configuration.sdk_name
                            )
                        },
                        onAdClosed = {
                            if (ad.sdk == SDK.APPLOVIN) manager.cacheAdAfterAdImpression(adRequest)
                        },
                        onAdRevenuePaid = RewardedRevenueLogger
                    )
                } else {
                    return null
                }
            }

            override fun onFailure(error: AdError?) {
                // Skips the resume once the continuation has completed, because resuming an
                // already resumed continuation throws. A null error resumes as no fill.
                if (!continuation.isCompleted)
                    continuation.resume(
                        AdFailure(error = error ?: AdError(ErrorConstants.PARAM_NO_FILL, "No fill"))
                    )
                // This is logged even when the resume was skipped, so a late failure still shows
                // up in the event log.
                val errorMap = buildMap<String, String> {
                    put("errorLog", error.toString())
                }
                AdLogger.logEvent(
                    configuration.reqId,
                    EventType.AD_RESPONSE, AdType.REWARDED,
                    configuration.placement.id,
                    configuration.adUnitId,
                    configuration.sdk_name,
                    params = errorMap
                )
            }
        })

    }
