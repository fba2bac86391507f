/*
 * Reports the outcome of one viewability check. Every result is written to Logcat; for eligible
 * configs it also sends an analytics event and may fire view-tracking URLs. logResult derives
 * eligibility from the status and isEligible, and fires trackers only for eligible successes with
 * at least one URL. It then sends a viewable-impression event on success, or a failure event
 * carrying the measured numbers. Each tracker URL gets a timestamp cb query parameter before being
 * recorded through AnalyticsRestManagerImpl.
 */
package com.dorvador.sdk.mediation.dorvador

import android.util.Log
import com.dorvador.sdk.mediation.AdLogger
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.EventType
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.analytics.AnalyticsRestAdapterImpl
import com.dorvador.sdk.mediation.analytics.AnalyticsRestManagerImpl

internal object DorvadorViewabilityLogger {
    fun logResult(
        config: ViewabilityConfig,
        status: String,
        visiblePercent: Int,
        visibleDurationMs: Long,
        reason: String?,
    ) {
        // Status is compared to the exact strings success and failure that AdViewabilityTracker
        // passes; any other value is treated as neither.
        val success = status == "success"
        val eligible = success && config.isEligible()
        // Trackers fire only on an eligible success that has at least one URL. For example, a
        // native success with an empty list is logged as SKIPPED.
        val viewTrackingFired = eligible && config.viewTrackingUrls.isNotEmpty()
        var consoleSummary = buildString {
            append("event=AD_VIEWABLE_IMPRESSION")
            append(" status=")
            append(status)
            append(" placement=")
            append(config.placementId)
            append(" adUnit=")
            append(config.adUnitId)
            append(" adType=")
            append(config.adType)
            append(" creative=")
            append(config.creativeType)
            append(" visible=")
            append(visiblePercent)
            append(" threshold=")
            append(config.thresholdPercent)
            append(" visibleDurationMs=")
            append(visibleDurationMs)
            append(" requiredDurationMs=")
            append(config.requiredDurationMs)
            append(" sdk=")
            append(config.sdkName)
            append(" viewTrackers=")
            append(config.viewTrackingUrls.size)
            append(" firedViewTrackers=")
            append(viewTrackingFired)
            append(" reason=")
            append(reason ?: "")
        }
        // The console summary is logged for every result, eligible or not, with an empty reason on
        // success.
        Log.d(TAG, consoleSummary)
        if (viewTrackingFired) {
            Log.d(
                TAG,
                "viewimp=FIRED adType=${config.adType} placement=${config.placementId} " +
                    "adUnit=${config.adUnitId} urls=${config.viewTrackingUrls.size}",
            )
            fireViewTrackers(config.viewTrackingUrls)
        } else {
            Log.d(
                TAG,
                "viewimp=SKIPPED adType=${config.adType} placement=${config.placementId} " +
                    "adUnit=${config.adUnitId} status=$status urls=${config.viewTrackingUrls.size} " +
                    "reason=${reason ?: ""}",
            )
        }

        if (eligible) {
            // runCatching keeps an analytics error from escaping logResult, which would otherwise
            // skip the tracker's onComplete call that follows it.
            runCatching {
                val metadata = mutableMapOf<String, String>()
                metadata["view_tracking_fired"] = viewTrackingFired.toString()
                AdLogger.logEvent(
                    requestId = config.reqId,
                    eventType = EventType.AD_VIEWABLE_IMPRESSION,
                    adType = config.adType,
                    placement = config.placementId,
                    adUnitId = config.adUnitId,
                    sdk = config.sdkName,
                    params = metadata,
                )
            }
        } else if (status == "failure" && config.isEligible()) {
            // An eligible failure sends the measured values and thresholds as string params.
            // Ineligible results send nothing beyond Logcat.
            runCatching {
                val metadata = mutableMapOf<String, String>()
                metadata["reason"] = reason ?: ""
                metadata["visible_percent"] = visiblePercent.toString()
                metadata["visible_duration_ms"] = visibleDurationMs.toString()
                metadata["threshold_percent"] = config.thresholdPercent.toString()
                metadata["required_duration_ms"] = config.requiredDurationMs.toString()
                metadata["creative_type"] = config.creativeType
                metadata["view_tracking_urls"] = config.viewTrackingUrls.size.toString()
                AdLogger.logEvent(
                    requestId = config.reqId,
                    eventType = EventType.AD_VIEWABLE_IMPRESSION_FAILURE,
                    adType = config.adType,
                    placement = config.placementId,
                    adUnitId = config.adUnitId,
                    sdk = config.sdkName,
                    params = metadata,
                )
            }
        }
    }

    /**
     * Only DORVADOR or DORVADOR_DIRECT with a native ad type qualifies. Banners and all other SDKs
     * never send analytics events or fire trackers.
     */
    internal fun ViewabilityConfig.isEligible(): Boolean =
        sdkName in setOf(SDK.DORVADOR, SDK.DORVADOR_DIRECT) &&
            adType in setOf(
                AdType.NATIVE,
                AdType.NATIVE_CUSTOM,
                AdType.CAROUSEL_NATIVE,
                AdType.NATIVE_REWARD,
            )

    internal fun fireViewTrackers(urls: List<String>) {
        val sender = AnalyticsRestAdapterImpl
        // A new manager is built on each call and shared by every URL in the list; an empty list
        // records nothing.
        val managerImpl = AnalyticsRestManagerImpl(sender)
        urls.forEach { url ->
            val trackerUrl = appendCacheBuster(url)
            Log.d(TAG, "viewimp_url=$trackerUrl")
            managerImpl.recordTrackers(trackerUrl)
        }
    }

    private fun appendCacheBuster(url: String): String {
        // A URL without a question mark gets ?cb=<millis> appended, and one with a query gets
        // &cb=<millis>, so repeated fires of the same tracker differ.
        val separator = if ("?" in url) "&" else "?"
        return "$url${separator}cb=${System.currentTimeMillis()}"
    }

    private const val TAG = "DorvadorViewability"
}
