package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.analytics.AnalyticsEngine
import com.dorvador.sdk.mediation.analytics.AnalyticsHelper
import com.dorvador.sdk.mediation.analytics.Event
import com.dorvador.sdk.mediation.analytics.ULID

object AdLogger {

    /**
     * Both must be assigned before the first log call, or log throws.
     */
    lateinit var analyticsEngine: AnalyticsEngine
    lateinit var analyticsHelper: AnalyticsHelper

    /**
     * Log analytics data with event details.
     */
    fun log(
        reqId: String,
        eventType: EventType,
        adType: AdType? = null,
        placementId: String? = null,
        adUnitId: String? = null,
        sdk: SDK? = null,
        configuration: MediationAdConfiguration? = null,
        extraParams: Map<String, Any?> = emptyMap()
    ) {
        // Ensure that AnalyticsEngine and AnalyticsHelper are initialized before using
        if (!::analyticsEngine.isInitialized || !::analyticsHelper.isInitialized) {
            throw IllegalStateException("AdLogger is not initialized. Call AdLogger.initialize() first.")
        }
        // This is a new map, so the caller's map is never changed. It is nullable because adapter
        // requests may replace it with null.
        var extra: Map<String, Any?>? = extraParams.toMutableMap()
        // Missing values become empty strings, so the Event always gets non-null text.
        val ad_type: String = adType?.name ?: ""
        val ad_placement: String = placementId ?: ""
        val ad_unit: String = adUnitId ?: ""
        val ad_source: String = sdk?.name ?: ""
        // Compares enum names as strings, so renaming the GAM or DORVADOR entries silently turns
        // this off.
        val ad_adapter_used: Boolean =
            ((ad_source == "GAM" || ad_source == "DORVADOR") && eventType == EventType.AD_REQUEST_ADAPTER)
        // Generate new ULID for the event
        val txnid: String = ULID.generate()
        // Capture the advertising ID, fetching it again if it is not known yet
        val advertisingId: String =
            if (analyticsHelper.adIdentifierHelper.advertisingId.isNotEmpty()) {
                analyticsHelper.adIdentifierHelper.advertisingId
            } else {
                // An active fetch job is cancelled before a new fetch starts.
                if (analyticsHelper.adIdentifierHelper.job.isActive) {
                    analyticsHelper.adIdentifierHelper.job.cancel()
                }
                // Whatever the helper holds after this call is logged, even if it is still empty.
                analyticsHelper.adIdentifierHelper.fetchAdvertisingId()
                analyticsHelper.adIdentifierHelper.advertisingId
            }
        val application_id: String = analyticsHelper.context.packageName
        // A fixed string sent with every event; it is not read from build settings.
        val sdk_version: String = "2.3.7_lite"
        // Capture the timestamp when the event occurs
        val timestamp: Long = System.currentTimeMillis()
        // Adapter requests send the targeting data instead of the extra parameters
        if (ad_adapter_used) {
            // With no configuration, extra becomes null and extraParams is dropped for adapter
            // requests.
            val gamTargeting: MutableMap<String, Any>? =
                if (configuration != null) mergeTargeting(configuration, configuration.adTargeting) else null
            extra = gamTargeting
        }
        // Capture the user agent information

        val user_agent: String =
            System.getProperty("http.agent") ?: "" // Retrieves the user's agent string
        // Capture network connection type
        val connection_type: String =
            analyticsHelper.adIdentifierHelper.getConnectionType(analyticsHelper.context) // Retrieve connection type at the time of the event

        // Get public IP address, and if unavailable, use fallback IP
        val publicIp: String =
            if (analyticsHelper.adIdentifierHelper.publicIp.isNotEmpty()) analyticsHelper.adIdentifierHelper.publicIp else analyticsHelper.adIdentifierHelper.fallbackIp
        val limit_adtracking: String = analyticsHelper.adIdentifierHelper.uniqueId
        // Only impressions carry device details; every other event sends an empty map, never null.
        val deviceDetails: Map<String, Any>? =
            if (eventType === EventType.AD_IMPRESSION) analyticsHelper.adIdentifierHelper.deviceDetailsAsMap else emptyMap<String, Any>()
        // Log the event with the provided details
        analyticsEngine.logEvent(
            Event(
                txnid,
                advertisingId,
                application_id,
                sdk_version,
                reqId,
                eventType,
                timestamp,
                extra,
                ad_type,
                ad_placement,
                ad_unit,
                ad_source,
                user_agent,
                connection_type,
                publicIp,
                limit_adtracking,
                deviceDetails
            )
        )
    }

}
