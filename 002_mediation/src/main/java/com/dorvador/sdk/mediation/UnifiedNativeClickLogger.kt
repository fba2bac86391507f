package com.dorvador.sdk.mediation

internal class UnifiedNativeClickLogger(
    val ad: Ad,
    val configuration: AdRequestConfiguration,
    val entry: CacheEntry,
    val eventName: String
) : () -> Unit {
    override fun invoke() {
        AdLogger.logEvent(
            eventName,
            EventType.AD_CLICKED,
            AdType.NATIVE,
            configuration.placement,
            entry.adUnitId,
            entry.ad.sdk,
            params = mutableMapOf<String, String>().apply {
                // A missing nativeAd, headline or body is logged as an empty string.
                // Texts are cut to 100 characters.
                put("headline", (ad as MediationUnifiedAd).nativeAd?.headLine?.take(100).orEmpty())
                put("body", (ad as MediationUnifiedAd).nativeAd?.body?.take(100).orEmpty())
            }.toMap()
        )
    }
}
