package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.analytics.ErrorConstants
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Loads an interstitial ad using the specified adapter and configuration.
 *
 * This function suspends until the ad load operation completes, either successfully or with an error.
 * It logs ad request and response events, and wraps the result in an [AdResult] for type-safe handling.
 *
 * @param sdkPriority The priority of the SDK execution.
 * @param adTypePriority The priority of the ad type.
 * @param adRequest The ad request configuration.
 * @param manager The Mediation Manager instance.
 * @param adapter The registered adapter to load the interstitial ad.
 * @param configuration The mediation ad configuration.
 * @return An [AdResult] containing either a [CacheEntry] on success or an [AdError] on failure.
 *
 * @see MediationAdLoadCallback
 * @see InterstitialAdListenerReceiver
 * @see AdResult
 * @see AdSuccess
 * @see AdFailure
 */
internal suspend fun loadInterstitialAd(
    sdkPriority: Double,
    adTypePriority: Double,
    adRequest: AdRequestConfiguration,
    manager: DorvaDorMediationManager,
    adapter: Adapter,
    configuration: MediationAdConfiguration
): AdResult<CacheEntry> =
    suspendCancellableCoroutine { continuation ->
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_REQUEST_ADAPTER,
            AdType.INTERSTITIAL,
            configuration.placement.id,
            configuration.adUnitId, configuration.sdk_name
        )

        // The adapter answers through this callback; the coroutine stays suspended until onSuccess
        // or onFailure resumes it.
        adapter.loadInterstitialAd(
            configuration,
            object :
                MediationAdLoadCallback<MediationInterstitialAd, MediationCallback> {

                override fun onSuccess(ad: MediationInterstitialAd): MediationCallback? {
                    // The caller is resumed before the response is logged and the listener is
                    // looked up. time records when the load finished, in epoch milliseconds, and
                    // the priorities are copied into the entry unchanged.
                    continuation.resume(
                        AdSuccess(
                            CacheEntry(
                                sdkPriority,
                                adTypePriority,
                                ad,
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
                        AdType.INTERSTITIAL,
                        configuration.placement.id,
                        configuration.adUnitId, configuration.sdk_name
                    )

                    // Listeners are found by the same request object that started this load.
                    val wrapper = manager.listenersMap.get(adRequest)

                    // This receiver is returned to the adapter as its MediationCallback. The
                    // result is null when no interstitial listener is registered for this request.
                    return wrapper?.interstitialAdEventsListener?.let {
                        InterstitialAdListenerReceiver(
                            it,
                            {
                                // A click is only logged; it does not change the cache.
                                AdLogger.logEvent(
                                    configuration.reqId,
                                    EventType.AD_CLICKED,
                                    AdType.INTERSTITIAL,
                                    configuration.placement.id,
                                    configuration.adUnitId,
                                    configuration.sdk_name
                                )
                            },
                            {
                                // Each impression asks the manager to cache for this same request
                                // before the impression is logged.
                                manager.cacheAdAfterAdImpression(adRequest)
                                AdLogger.logEvent(
                                    configuration.reqId,
                                    EventType.AD_IMPRESSION,
                                    AdType.INTERSTITIAL,
                                    configuration.placement.id,
                                    configuration.adUnitId,
                                    configuration.sdk_name
                                )
                            },
                            { _, _, _ -> }
                        )
                    }
                }

                override fun onFailure(error: AdError?) {
                    // A null error resumes the continuation with a no-fill failure.
                    error?.let {
                        continuation.resume(AdFailure(error))
                    } ?: continuation.resume(AdFailure(AdError(ErrorConstants.PARAM_NO_FILL, "No fill")))

                    // The failure callback always logs, and "$error" turns a null error into the
                    // text "null".
                    AdLogger.logEvent(
                        configuration.reqId,
                        EventType.AD_RESPONSE,
                        AdType.INTERSTITIAL,
                        configuration.placement.id,
                        configuration.adUnitId, configuration.sdk_name,
                        params = mapOf("errorLog" to "$error")
                    )
                }
            })
    }
