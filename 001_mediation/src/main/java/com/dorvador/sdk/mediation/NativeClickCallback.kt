/*
 * Logs an AD_CLICKED event for a native custom-format ad, including its headline and body text.
 */
package com.dorvador.sdk.mediation

/**
 * Callback that gets triggered when an ad is clicked.
 */
internal class NativeClickCallback(
    private val ad: Ad,
    private val configuration: AdRequestConfiguration,
    private val entry: CacheEntry,
    private val requestId: String
): () -> Unit {

    override fun invoke() {
        // Each text is cut to its first 100 characters, so a 150-character headline logs only 100;
        // the ad must be a MediationNativeCustomFormatAd or the cast throws.
        AdLogger.log(
            reqId = requestId,
            eventType = EventType.AD_CLICKED,
            placement = configuration.placement,
            adunitId = entry.adUnitId,
            adType = (ad as MediationNativeCustomFormatAd).adType,
            adnetworkname = entry.ad.sdk,
            extras = mutableMapOf(
                "headline" to (ad as MediationNativeCustomFormatAd).getText("Headline").toString().take(100),
                "body" to (ad as MediationNativeCustomFormatAd).getText("Body").toString().take(100)
            )
        )
    }
}
