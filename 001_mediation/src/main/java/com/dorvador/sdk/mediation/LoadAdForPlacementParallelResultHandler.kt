/*
 * Handles a parallel load result by dispatching an ad-loaded event from AdsCache. It does this
 * only when the cache holds ads for the placement and the passed flag is still false. The result
 * argument itself is never read.
 */
package com.dorvador.sdk.mediation

import kotlin.jvm.internal.Ref

class LoadAdForPlacementParallelResultHandler(
    private val manager: DorvaDorMediationManager,
    private val placement: Placement,
    private val resolvedFlag: Ref.BooleanRef,
    private val placementId: String,
    private val listener: MediationAdListener?,
    private val requestConfiguration: AdRequestConfiguration
) {
    suspend operator fun invoke(result: AdSuccess<CacheEntry?>) {
        if (AdsCache.hasAds(placement.id)) {
            if (!resolvedFlag.element) {
                manager.dispatchAdLoadedEventFromAdsCache(
                    requestConfiguration,
                    listener,
                    placement,
                    placementId,
                    showTimeoutBanner = true
                )
                // The flag is set after the dispatch, so later results sharing this flag skip it.
                resolvedFlag.element = true
            }
        }
    }
}
