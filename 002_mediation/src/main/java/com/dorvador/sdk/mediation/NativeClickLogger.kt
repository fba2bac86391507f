package com.dorvador.sdk.mediation

internal class NativeClickLogger(
    val ad: Ad,
    val configuration: AdRequestConfiguration,
    val entry: CacheEntry,
    val eventName: String
) : () -> Unit {
    override fun invoke() {
        AdLogger.logEvent(
            eventName,
            EventType.AD_CLICKED,
            (ad as MediationNativeAd).adType,
            configuration.placement,
            entry.adUnitId,
            entry.ad.sdk,
            params = mutableMapOf<String, String>().apply {
                // Headline and body are cut to 100 characters, so a 250-character headline logs as
                // 100. A null value is logged as an empty string.
                put("headline", (ad as MediationNativeAd).headLine.orEmpty().take(100))
                put("body", (ad as MediationNativeAd).body.orEmpty().take(100))
            }.toMap()
        )
    }
}
