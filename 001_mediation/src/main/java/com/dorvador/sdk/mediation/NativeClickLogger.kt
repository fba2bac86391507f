/*
 * Logs a native ad click. The type, headline and body come from ad cast to MediationNativeAd, and
 * the placement, ad unit id and sdk come from the configuration and entry.
 */
package com.dorvador.sdk.mediation

internal class NativeClickLogger(
    private val ad: Ad,
    private val configuration: AdRequestConfiguration,
    private val entry: CacheEntry,
    private val adUnitId: String
) : () -> Unit {

    override fun invoke() {
        AdLogger.log(
            adUnitId,
            EventType.AD_CLICKED,
            (ad as MediationNativeAd).adType,
            configuration.placement,
            entry.adUnitId,
            entry.ad.sdk,
            extra = buildMap {
                // headLine and body must be non-null, or !! throws. Each is cut to at most 100
                // characters, so a 250-character body sends only its first 100.
                put("headline", (ad as MediationNativeAd).headLine!!.take(100))
                put("body", (ad as MediationNativeAd).body!!.take(100))
            }
        )
    }

}
