/*
 * Checks that the mediation config and the requested placement both exist and reports any failure
 * to the optional listener; otherwise it hands preloading to the manager.
 */
package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.analytics.ErrorConstants

internal suspend fun preloadAdCoroutine(
    manager: DorvaDorMediationManager,
    configuration: AdRequestConfiguration,
    listener: AdsCacheEventListener?
) {
    val config = manager.adConfiguration
    if (config == null) {
        listener?.onFailure(AdError(ErrorConstants.PARAM_CONFIG_NOT_FOUND, "Config not found"))
        return
    }

    val placement = manager.findPlacementById(config, configuration.placement)
    // An unknown placement is also removed from preloadAdInitExperiment before returning. A null
    // listener gets no notice of either failure.
    if (placement == null) {
        listener?.onFailure(AdError(ErrorConstants.PARAM_PLACEMENT_NOT_FOUND, "Placement not found"))
        manager.preloadAdInitExperiment.removePlacement(configuration.placement)
        return
    }

    manager.preloadAdForPlacement(
        configuration,
        listener,
        placement
    )
}
