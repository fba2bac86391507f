/*
 * Holds everything one viewability check needs: identifiers for logging, the ad and creative type,
 * tracker URLs, and the threshold, duration and timeout rules. create fills the identifiers from a
 * MediationAdConfiguration with defaults of 50 percent, 1000 ms and 30000 ms. fromConfiguration
 * builds on create with no tracker URLs and a duration that depends on the creative type.
 */
package com.dorvador.sdk.mediation.dorvador

import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.SDK

data class ViewabilityConfig(
    val reqId: String,
    val placementId: String,
    val adUnitId: String,
    val adType: AdType,
    val sdkName: SDK,
    val creativeType: String,
    val viewTrackingUrls: List<String>,
    val thresholdPercent: Int,
    val requiredDurationMs: Long,
    val timeoutMs: Long,
) {
    companion object {
        fun fromConfiguration(
            configuration: MediationAdConfiguration,
            adType: AdType,
            creativeType: String,
        ): ViewabilityConfig {
            // With an empty URL list, configs from fromConfiguration never fire view trackers in
            // DorvadorViewabilityLogger.
            val base = create(
                configuration = configuration,
                adType = adType,
                adUnitId = configuration.adUnitId,
                creativeType = creativeType,
                viewTrackingUrls = emptyList(),
            )
            // Only the exact string video gets 2000 ms; Video or image get 1000 ms. Threshold and
            // timeout are copied with the same values create already set.
            val requiredDurationMs = if (creativeType == "video") 2_000L else 1_000L
            return base.copy(
                thresholdPercent = 50,
                requiredDurationMs = requiredDurationMs,
                timeoutMs = 30_000L,
            )
        }

        /**
         * sdkName is always DORVADOR, so the SDK half of isEligible always passes for configs built
         * here.
         */
        fun create(
            configuration: MediationAdConfiguration,
            adType: AdType,
            adUnitId: String,
            creativeType: String,
            viewTrackingUrls: List<String> = emptyList(),
        ): ViewabilityConfig =
            ViewabilityConfig(
                reqId = configuration.reqId,
                placementId = configuration.placement.id,
                adUnitId = adUnitId,
                adType = adType,
                sdkName = SDK.DORVADOR,
                creativeType = creativeType,
                viewTrackingUrls = viewTrackingUrls,
                thresholdPercent = 50,
                requiredDurationMs = 1_000L,
                timeoutMs = 30_000L,
            )
    }
}
