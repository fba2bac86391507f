/*
 * Turns a callback-based banner-video load into a suspending call that resolves to either an
 * AdSuccess wrapping a CacheEntry or an AdFailure. An AtomicBoolean guard lets only the first
 * adapter callback resume the continuation, while every callback still logs its response. On
 * success it also builds an AdListenerReceiver from the listener registered for this request
 * configuration. That receiver adds click and impression logging and is returned to the adapter.
 */
package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.analytics.ErrorConstants
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun loadBannerVideoAdCoroutine(
    priorityNum: Double,
    typePriority: Double,
    configuration: AdRequestConfiguration,
    mediationManager: DorvaDorMediationManager,
    adapter: Adapter,
    mediationAdConfiguration: MediationAdConfiguration,
): AdResult<out CacheEntry> = suspendCancellableCoroutine { continuation ->
    val isResumed = AtomicBoolean(false)
    AdLogger.logEvent(
        mediationAdConfiguration.reqId,
        EventType.AD_REQUEST_ADAPTER,
        AdType.BANNER_VIDEO,
        mediationAdConfiguration.placement.id,
        mediationAdConfiguration.adUnitId,
        mediationAdConfiguration.sdk_name,
        configuration = mediationAdConfiguration
    )
    adapter.loadBannerVideoAd(mediationAdConfiguration, object: MediationAdLoadCallback<MediationBannerVideoAd, MediationCallback> {
        override fun onSuccess(ad: MediationBannerVideoAd): MediationCallback? {
            // compareAndSet flips the flag only once, so a second onSuccess, or an onFailure after
            // a success, cannot resume twice. A second resume would throw IllegalStateException.
            if (isResumed.compareAndSet(false, true)){
                // The entry is stamped with the current time, and its placement comes from the
                // request configuration rather than from mediationAdConfiguration.
                continuation.resume(AdSuccess(
                    CacheEntry(
                        sdkPriority = priorityNum,
                        adTypePriority = typePriority,
                        ad = ad,
                        System.currentTimeMillis(),
                        adUnitId = mediationAdConfiguration.adUnitId,
                        placement = configuration.placement,
                        fromHeaderBiddingSdk = mediationAdConfiguration.isHeadersBinding
                    )
                ))
            }
            // This is logged outside the guard, so a duplicate callback still records a response
            // event.
            AdLogger.logEvent(
                mediationAdConfiguration.reqId,
                EventType.AD_RESPONSE,
                AdType.BANNER_VIDEO,
                mediationAdConfiguration.placement.id,
                mediationAdConfiguration.adUnitId,
                mediationAdConfiguration.sdk_name
            )
            // Returns null when no wrapper is registered for this configuration or the wrapper has
            // no events listener; in that case the adapter receives no MediationCallback.
            return mediationManager.listenersMap[configuration]?.let { adsWrapper ->
                adsWrapper.adsEventsListener?.let {
                    // The last lambda takes three arguments and does nothing with them.
                    AdListenerReceiver(
                        it,
                        {
                            AdLogger.logEvent(
                            mediationAdConfiguration.reqId,
                            EventType.AD_CLICKED,
                            AdType.BANNER_VIDEO,
                            mediationAdConfiguration.placement.id,
                            mediationAdConfiguration.adUnitId,
                            mediationAdConfiguration.sdk_name
                        )
                        },{
                            AdLogger.logEvent(
                                mediationAdConfiguration.reqId,
                                EventType.AD_IMPRESSION,
                                AdType.BANNER_VIDEO,
                                mediationAdConfiguration.placement.id,
                                mediationAdConfiguration.adUnitId,
                                mediationAdConfiguration.sdk_name
                            )
                        }, { _, _, _ -> }
                    )
                }
            }
        }

        // A null error resumes with a no-fill failure.
        override fun onFailure(adError: AdError?) {
            // This uses the same guard as onSuccess, so a failure after a success, or a second
            // failure, is only logged.
            if (isResumed.compareAndSet(false, true)) {
                continuation.resume(AdFailure(adError ?: AdError(ErrorConstants.PARAM_NO_FILL, "No fill")))
            }
            // toString() on a null adError gives "null", so the log records the null that arrived
            // rather than the substituted no-fill error.
            AdLogger.logEvent(
                mediationAdConfiguration.reqId,
                EventType.AD_RESPONSE,
                AdType.BANNER_VIDEO,
                mediationAdConfiguration.placement.id,
                mediationAdConfiguration.adUnitId,
                mediationAdConfiguration.sdk_name,
                params = buildMap { put("errorLog", adError.toString()) }
            )
        }
    })
}
