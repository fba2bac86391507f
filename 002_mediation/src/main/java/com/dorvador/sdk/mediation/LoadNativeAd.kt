package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.analytics.ErrorConstants
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Loads a native ad using the specified adapter.
 *
 * This function suspends until the ad is either successfully loaded or fails to load.
 * It logs ad request and response events, and returns a [CacheEntry] wrapped in an [AdResult] on success.
 *
 * @param sdkPriority The priority of the SDK execution.
 * @param adTypePriority The priority of the ad type.
 * @param adRequest The ad request configuration.
 * @param manager The DorvaDor Mediation Manager instance.
 * @param adapter The adapter used to load the ad.
 * @param configuration The mediation ad configuration.
 * @return An [AdResult] containing the loaded [CacheEntry] or an [AdError] on failure.
 *
 * @see AdResult
 * @see AdSuccess
 * @see AdFailure
 * @see CacheEntry
 * @see MediationAdLoadCallback
 * @see AdListenerReceiver
 * @see AdError
 * @see MediationAdConfiguration
 * @see AdLogger
 * @see EventType
 * @see AdType
 */
internal suspend fun loadNativeAd(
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
            AdType.NATIVE,
            configuration.placement.id, configuration.adUnitId, configuration.sdk_name
        )
        // The coroutine stays suspended until the adapter calls onSuccess or onFailure on this
        // callback.
        adapter.loadNativeAd(
            configuration,
            object :
                MediationAdLoadCallback<MediationNativeAd, MediationCallback> {

                override fun onSuccess(ad: MediationNativeAd): MediationCallback? {
                    // The caller is resumed before the response is logged and the listener is
                    // looked up. The entry stores the load time in epoch milliseconds and the
                    // given priorities unchanged.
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
                        AdType.NATIVE,
                        configuration.placement.id, configuration.adUnitId, configuration.sdk_name
                    )

                    // Listeners are found by the same request object that started this load.
                    val wrapper = manager.listenersMap.get(adRequest)

                    // The native path uses adsEventsListener, not the interstitial listener. A
                    // null result means the adapter gets no MediationCallback.
                    return wrapper?.adsEventsListener?.let {
                        AdListenerReceiver(
                            it,
                            {
                                // A missing headline or body is logged as empty text when a
                                // click is logged. Each is cut to its first 100 characters;
                                // shorter text is kept whole.
                                AdLogger.logEvent(
                                    configuration.reqId,
                                    EventType.AD_CLICKED,
                                    AdType.NATIVE,
                                    configuration.placement.id,
                                    configuration.adUnitId,
                                    configuration.sdk_name,
                                    params = mapOf(
                                        "headline" to ad.headLine.orEmpty().take(100),
                                        "body" to ad.body.orEmpty().take(100)
                                    )
                                )
                            },
                            {
                                // Each impression asks the manager to cache for this request, then
                                // logs the impression with the same 100-character headline and
                                // body.
                                manager.cacheAdAfterAdImpression(adRequest)
                                AdLogger.logEvent(
                                    configuration.reqId,
                                    EventType.AD_IMPRESSION,
                                    AdType.NATIVE,
                                    configuration.placement.id,
                                    configuration.adUnitId,
                                    configuration.sdk_name,
                                    params = mapOf(
                                        "headline" to ad.headLine.orEmpty().take(100),
                                        "body" to ad.body.orEmpty().take(100)
                                    )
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

                    // The failure callback always logs, and a null error is written as the text
                    // "null".
                    AdLogger.logEvent(
                        configuration.reqId,
                        EventType.AD_RESPONSE,
                        AdType.NATIVE,
                        configuration.placement.id, configuration.adUnitId, configuration.sdk_name,
                        params = mapOf("errorLog" to "$error")
                    )
                }
            })
    }
