/*
 * Builds the analytics Event records sent by the mediation SDK. Each event merges the caller's
 * request fields with device, network and session data read from AdIdentifierHelper and the app
 * Context, plus a fresh ULID id and the current wall-clock time in milliseconds.
 */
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
     * When the ad-request branch applies and configuration is null, ext becomes null instead of
     * the caller's map.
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

        // Only AD_IMPRESSION events carry deviceDetails; every other event type sends an empty
        // map. Network type is read fresh on each call.
        return Event(
            id = ULID.generate(),
            userId = adIdentifierHelper.advertisingId,
            pkgName = context.packageName,
            sdkVer = "2.3.7",
            reqId = reqId,
            eventType = eventType,
            clientTs = System.currentTimeMillis(),
            ext = if (isAdRequestAdapterEvent) configuration?.getAdRequestAsMap(configuration.adTargeting) else ext,
            adType = adType,
            placementId = placementId,
            adUnitId = adUnitId,
            sdkName = sdkName,
            userAgent = adIdentifierHelper.userAgentString,
            networkType = adIdentifierHelper.getCurrentNetworkType(context),
            ipAddress = adIdentifierHelper.publicIP,
            sessionId = adIdentifierHelper.sessionId,
            deviceInfo = if (eventType == EventType.AD_IMPRESSION) adIdentifierHelper.deviceDetails else emptyMap()
        )
    }

}
