/*
 * Resolves up to ten ad unit IDs and requests them all in one S2S single-request call through
 * GAMS2SHelper. If that call returns at least as many responses as there are IDs, they go straight
 * to onSuccess. Otherwise each ID past the returned count is loaded on its own, and
 * FallbackAdResponseCollector adds those responses to the ones already received. Failures of the
 * combined call go to onFailure unchanged.
 */
package com.dorvador.sdk.mediation.gam

import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.util.log
import com.google.android.gms.ads.AdFormat
import com.google.android.gms.ads.AdSize

/**
 * Shared S2S carousel loading logic. Handles adUnitId resolution and response collection.
 */
internal fun loadCarouselAds(
    configuration: MediationAdConfiguration,
    format: AdFormat,
    sizes: Array<AdSize>,
    onSuccess: (List<String>) -> Unit,
    onFailure: (Int, String) -> Unit
) {
    // A non-empty adUnitIds list is used before adUnitId; otherwise adUnitId is split on commas,
    // so " a, ,b" gives [a, b]. Blank entries are dropped and only the first ten are kept.
    val adUnitIds = (configuration.adUnitIds?.takeIf { it.isNotEmpty() }
        ?: configuration.adUnitId.split(","))
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .take(10)

    GAMS2SHelper().loadAds(
        configuration = configuration,
        adFormat = format,
        adSizes = sizes,
        adUnitIds = adUnitIds,
        onSuccess = { sraResponses ->
            if (sraResponses.size >= adUnitIds.size) {
                onSuccess(sraResponses)
                // Returning here skips the per-slot fallback.
                return@loadAds
            }

            val collected = sraResponses.toMutableList()

            // SRA returned fewer fills than requested — fetch remaining slots individually
            val remainingIds = adUnitIds.drop(sraResponses.size)
            val collector = FallbackAdResponseCollector(
                remainingIds.size,
                collected,
                onSuccess,
                { onFailure(3, "No fill") }
            )
            log(
                "S2S: SRA filled ${sraResponses.size}/${adUnitIds.size}; falling back for ${remainingIds.size} slots",
                "GAMCarouselAds"
            )

            remainingIds.forEach { adUnitId ->
                GAMS2SHelper().loadAd(
                    configuration = configuration.copy(adUnitId = adUnitId, adUnitIds = null),
                    adFormat = format,
                    adSizes = sizes,
                    onSuccess = { adResponse -> collector.recordSuccess(adResponse) },
                    onFailure = { _, _ -> collector.recordFailure() }
                )
            }
        },
        onFailure = onFailure
    )
}
