package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.analytics.AnalyticsEngine
import com.dorvador.sdk.mediation.analytics.AnalyticsHelper

/**
 * logEvent throws IllegalStateException until initialize has set both the engine and the helper.
 */
internal object AdLogger {
    private var analyticsEngine: AnalyticsEngine? = null
    private var analyticsHelper: AnalyticsHelper? = null

    /**
     * Calling again replaces both dependencies, so later events go to the new engine.
     */
    fun initialize(analytics: AnalyticsEngine, analyticsHelper: AnalyticsHelper) {
        this.analyticsEngine = analytics
        this.analyticsHelper = analyticsHelper
    }

    /**
     * Logs an event with the given parameters.
     *
     * @param requestId The request ID.
     * @param eventType The type of event.
     * @param adType The type of ad.
     * @param placement The ID of the ad placement.
     * @param adUnitId The ID of the ad unit.
     * @param sdk The SDK that triggered the event.
     * @param error The ad error, if any, associated with the event.
     * @param configuration The ad configuration used during the event.
     * @param params Additional values to include in the log.
     */
    fun logEvent(
        requestId: String,
        eventType: EventType,
        adType: AdType? = null,
        placement: String? = null,
        adUnitId: String? = null,
        sdk: SDK? = null,
        error: AdError? = null,
        configuration: MediationAdConfiguration? = null,
        params: Map<String, String>? = mapOf(),
    ) {
        // Ensure both analyticsEngine and analyticsHelper are initialized before logging
        if (this.analyticsEngine != null && this.analyticsHelper != null) {
            // Combine various types of values into a map for logging
            val paramsMap = mutableMapOf<String, String>()

            // Handle the AdError if it's present
            error?.let {
                // The error's string form is stored under errorLog. params are added
                // afterwards, so a caller-supplied errorLog key overrides it.
                paramsMap["errorLog"] = it.toString()
            }

            // Add other additional values
            params?.let { paramsMap.putAll(it) }

            // Convert nullable values to empty strings where necessary
            val safeAdType = adType?.name ?: ""
            // Missing values are passed as empty strings rather than null. For example, a null
            // adType becomes "".
            val safePlacementId = placement ?: ""
            val safeAdUnitId = adUnitId ?: ""
            val safeSdk = sdk?.name ?: ""

            // Create the event using the helper and log it
            val event = this.analyticsHelper!!.createEvent(
                reqId = requestId,
                eventType = eventType,
                ext = paramsMap,
                adType = safeAdType,
                placementId = safePlacementId,
                adUnitId = safeAdUnitId,
                sdkName = safeSdk,
                configuration = configuration
            )
            // Logging is synchronous in the caller's thread, after the event is fully built.
            this.analyticsEngine!!.logEvent(event)
        } else {
            // Handle uninitialized state appropriately
            throw IllegalStateException("AdLogger is not initialized. Call AdLogger.initialize() first.")
        }
    }
}
