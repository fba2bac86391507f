package com.dorvador.sdk.mediation

/*
 * Event triggered when a video ad is clicked by the user.
 * Parameters:
 * - ad: The actual mediation ad instance being clicked, used to extract metadata.
 * - configuration: Ad request configuration tied to the current display instance.
 * - entry: Cache entry containing base metadata such as ad unit and SDK.
 * - reqId: Request identifier used for logging.
 * Notes:
 * - Call this event when the user taps on the video ad.
 */
//AD_CLICK event Model
internal class VideoAdClickEvent(
    private val ad: Ad,
    private val configuration: AdRequestConfiguration,
    private val entry: CacheEntry,
    private val reqId: String
): () -> Unit {
    override fun invoke() {
        with(AdLogger){
            // The cast throws ClassCastException unless ad is a MediationVideoAd. The SDK comes
            // from the cache entry, not from ad. Only logs; no view count or cache refill.
            logEvent(
                eventType = EventType.AD_CLICKED,
                placement = configuration.placement,
                adUnitId = entry.adUnitId,
                adType = (ad as MediationVideoAd).adType,
                sdk = entry.ad.sdk,
                requestId = reqId
            )
        }
    }
}
