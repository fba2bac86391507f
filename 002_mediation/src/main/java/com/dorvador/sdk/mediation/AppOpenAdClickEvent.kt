package com.dorvador.sdk.mediation

//AD_CLICK event Model
/*
 * Event triggered when an app open ad is clicked by the user.
 * Parameters:
 * - ad: The actual mediation ad instance being clicked, used to extract metadata.
 * - configuration: Ad request configuration tied to the current display instance.
 * - entry: Cache entry containing the ad unit.
 * - reqId: Request identifier used for logging.
 * Notes:
 * - Call this event when the user taps on the app open ad.
 */
internal class AppOpenAdClickEvent(
    private val ad: Ad,
    private val configuration: AdRequestConfiguration,
    private val entry: CacheEntry,
    private val reqId: String
) : () -> Unit {
    override fun invoke() {
        with(AdLogger) {
            // Unlike the other click events, the SDK comes from the ad itself, not the cache
            // entry. The cast throws unless ad is a MediationAppOpenAd.
            logEvent(
                eventType = EventType.AD_CLICKED,
                placement = configuration.placement,
                adUnitId = entry.adUnitId,
                adType = (ad as MediationAppOpenAd).adType,
                sdk = (ad as MediationAppOpenAd).sdk,
                requestId = reqId
            )
        }
    }
}
