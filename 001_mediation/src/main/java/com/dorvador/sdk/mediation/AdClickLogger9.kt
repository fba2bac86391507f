/*
 * Invoking an instance logs a click on a custom native ad, with placement, network, and the
 * headline and body each cut to 100 characters.
 */
package com.dorvador.sdk.mediation

private class AdClickLogger9(
    val ad: Ad,
    val configuration: AdRequestConfiguration,
    val entry: CacheEntry,
    val adUnitId: String,
) : () -> Unit by {

    AdLogger.log(
        reqId = adUnitId,
        eventType = EventType.AD_CLICKED,
        adType = AdType.NATIVE_CUSTOM,
        placementId = configuration.placement,
        adUnitId = entry.adUnitId,
        sdk = entry.ad.sdk,
        extraParams = buildMap<String, String> {
            // A non-unified ad or a null headline throws here before the log call, so nothing is
            // logged; a null body is sent empty.
            val unifiedAd = ad as MediationUnifiedAd
            put("headline", unifiedAd.nativeAd?.headLine!!.take(100))
            put("body", unifiedAd.nativeAd?.body?.take(100).orEmpty())
        }
    )
}
