/*
 * Wraps an adapter's callback-based native custom format load in a suspending call that resolves
 * to an AdResult holding a CacheEntry or an AdFailure. The request is logged before the adapter is
 * called, and each outcome is logged after the continuation is resumed. On success the entry
 * records both priorities, the load time, the ad unit, the request's placement and the
 * configuration's isHeadersBinding flag. The success callback may then hand back a receiver that
 * routes click, impression and revenue events to the adsEventsListener registered for this request
 * in the manager.
 */
package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.analytics.ErrorConstants
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun loadNativeCustomFormatAd(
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
            EventType.AD_REQUEST_ADAPTER,
            AdType.NATIVE_CUSTOM,
            configuration.placement.id,
            configuration.adUnitId,
            configuration.sdk_name
        )

        // Suspension ends only when the adapter invokes one of these two callbacks or the
        // coroutine is cancelled.
        adapter.loadNativeCustomFormatAd(configuration, object :
            MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback> {
            // Returns a MediationCallback the adapter can use to report later ad events, or null
            // when the request has no adsEventsListener.
            override fun onSuccess(ad: MediationNativeCustomFormatAd): MediationCallback? {
                continuation.resume(
                    AdSuccess(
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
                    EventType.AD_RESPONSE,
                    AdType.NATIVE_CUSTOM,
                    configuration.placement.id,
                    configuration.adUnitId,
                    configuration.sdk_name
                )

                // The listener map is keyed by the request configuration itself; a missing entry
                // and an entry that is not an AdListenersWrapper both give null here.
                val adsEventsListener =
                    (manager.listenersMap[adRequest] as? AdListenersWrapper)?.adsEventsListener

                if (adsEventsListener != null) {
                    return AdListenerReceiver(
                        listener = adsEventsListener,
                        onAdClicked = NativeCustomFormatAdClickCallback(configuration),
                        onAdImpression = NativeCustomFormatAdImpressionCallback(
                            manager, adRequest, configuration
                        ),
                        onAdRevenuePaid = NativeRevenueCallback
                    )
                }

                return null
            }

            override fun onFailure(error: AdError?) {
                // A null error resumes with a no-fill failure. The failure is logged either way,
                // with error.toString() under "errorLog", which is the text "null" when no error
                // is given.
                error?.let {
                    continuation.resume(AdFailure(error = it))
                } ?: continuation.resume(AdFailure(AdError(ErrorConstants.PARAM_NO_FILL, "No fill")))

                val errorMap = buildMap<String, String> {
                    put("errorLog", error.toString())
                }

                AdLogger.logEvent(
                    configuration.reqId,
                    EventType.AD_RESPONSE,
                    AdType.NATIVE_CUSTOM,
                    configuration.placement.id,
                    configuration.adUnitId,
                    configuration.sdk_name,
                    params = errorMap,
                )
            }
        })

    }
