package com.dorvador.sdk.mediation

/*
 * Event triggered when a native custom format ad is clicked by the user.
 * Parameters:
 * - ad: The actual mediation ad instance being clicked, used to extract metadata.
 * - configuration: Ad request configuration tied to the current display instance.
 * - entry: Cache entry containing base metadata such as ad unit and SDK.
 * - reqId: Request identifier used for logging.
 * Notes:
 * - Headline and body texts are logged, each cut to 100 characters.
 */
//AD_CLICK event Model
internal class NativeCustomFormatAdClickEvent(
    private val ad: Ad,
    private val configuration: AdRequestConfiguration,
    private val entry: CacheEntry,
    private val reqId: String
) : () -> Unit {
    override fun invoke() {
        // The cast in format throws unless ad is a MediationNativeCustomFormatAd, and smart-casts
        // ad so getText can be called below.
        AdLogger.logEvent(
            eventType = EventType.AD_CLICKED,
            placement = configuration.placement,
            adUnitId = entry.adUnitId,
            adType = (ad as MediationNativeCustomFormatAd).adType,
            sdk = entry.ad.sdk,
            requestId = reqId,
            params = mutableMapOf<String, String>().apply {
                // A null text becomes "null"; take(100) keeps at most 100 characters, e.g. a
                // 250-character headline logs its first 100.
                put("headline", "${ad.getText("Headline")}".take(100))
                put("body", "${ad.getText("Body")}".take(100))
            },
        )
    }
}
