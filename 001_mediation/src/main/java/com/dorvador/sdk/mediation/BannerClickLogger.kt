/*
 * When invoked, logs a banner click using the configuration's placement plus the entry's ad unit
 * id and sdk, without touching counts or caching.
 */
package com.dorvador.sdk.mediation

internal class BannerClickLogger(
    private val configuration: AdRequestConfiguration,
    private val entry: CacheEntry,
    private val adUnitId: String
) : () -> Unit {

    override fun invoke() {
        AdLogger.log(
            adUnitId, EventType.AD_CLICKED, AdType.BANNER,
            configuration.placement, entry.adUnitId, entry.ad.sdk
        )
    }

}
