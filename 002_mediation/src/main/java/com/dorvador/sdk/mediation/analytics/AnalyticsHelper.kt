package com.dorvador.sdk.mediation.analytics

import android.content.Context
import com.dorvador.sdk.mediation.EventType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.getAdRequestAsMap

internal class AnalyticsHelper(
    private val context: Context,
    private val adIdentifierHelper: AdIdentifierHelper
) {

    /**
     * Builds one event stamped with a fresh ULID and the current wall-clock time.
     */
    fun createEvent(
        reqId: String,
        eventType: EventType,
        ext: Map<String, String?>,
        adType: String,
        placementId: String,
        adUnitId: String,
        sdkName: String,
        configuration: MediationAdConfiguration? = null
    ): Event {

        // Only GAM and DORVADOR adapter-request events replace ext with the ad request map. Every
        // other event keeps the caller's ext.
        val isAdRequestAdapterEvent = (sdkName == "GAM"
                || sdkName == "DORVADOR")
                && eventType == EventType.AD_REQUEST_ADAPTER

        // If configuration is null for such an event, ext becomes null rather than the passed map.
        // Device details are sent only with impressions.
        return Event(
            eventId = ULID.generate(),
            appId = adIdentifierHelper.getAdvertisingId(),
            bundleId = context.packageName,
            sdk = "2.3.7",
            reqId = reqId,
            event = eventType,
            ts = System.currentTimeMillis(),
            ext = if (isAdRequestAdapterEvent) configuration?.getAdRequestAsMap(configuration.getAdTargeting()) else ext,
            adType = adType,
            placementId = placementId,
            adUnitId = adUnitId,
            source = sdkName,
            ua = adIdentifierHelper.getUserAgentString(),
            connectionType = adIdentifierHelper.getCurrentNetworkType(context),
            ipAddress = adIdentifierHelper.getPublicIP(),
            sessionId = adIdentifierHelper.getSessionId(),
            deviceData = if (eventType == EventType.AD_IMPRESSION) adIdentifierHelper.getDeviceDetails() else emptyMap()
        )
    }

}
