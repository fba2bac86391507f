package com.dorvador.sdk.mediation.experiments

import com.dorvador.sdk.mediation.AdCacheMap
import com.dorvador.sdk.mediation.AdRequestConfiguration
import com.dorvador.sdk.mediation.Experiment
import com.dorvador.sdk.mediation.database.PlacementViewEntity

/**
 * Internal interface defining the contract for managing preloading experiment data.
 *
 * This experiment tracks how frequently placements are viewed to prioritize
 * preloading for high-traffic ad units or placements.
 */
internal interface  PreloadAdInitExperiment {
    /**
     * Retrieves a list of placement IDs that have been viewed most frequently.
     *
     * @param experiment The current [Experiment] configuration.
     * @return A list of placement IDs (e.g., ["placement_home", "placement_detail"]),
     * or null if data is unavailable.
     */
    suspend fun getTopViewedPlacements(experiment: Experiment): List<String>?

    /**
     * Retrieves the most frequently viewed [PlacementViewEntity] grouped by their placement.
     *
     * @param experiment The current [Experiment] configuration.
     * @return A map where keys are placement names (e.g., "interstitial") and values are lists
     * of [PlacementViewEntity] for that placement, or null.
     */
    suspend fun getTopAdUnitIdsGroupedByPlacement(experiment: Experiment): Map<String, List<PlacementViewEntity>>?

    /**
     * Increments the view count for the ad described by the given [map].
     *
     * @param map The cache entry whose view count should be incremented.
     * @param experiment The current [Experiment] configuration.
     * @param adRequestConfiguration The request configuration associated with the ad being viewed.
     */
    suspend fun incrementViewCount(
        map: AdCacheMap,
        experiment: Experiment,
        adRequestConfiguration: AdRequestConfiguration
    )

    /**
     * Removes a placement from the experiment tracking data.
     *
     * @param placementId The ID of the placement to remove (e.g., "non_existent_placement").
     */
    suspend fun removePlacement(placementId: String)

    /**
     * Removes a specific ad unit association from a placement's view tracking data.
     *
     * @param placementId The ID of the placement (e.g., "banner_home").
     * @param adUnitId The unique ad unit ID to remove (e.g., "ca-app-pub-XXX/YYY").
     */
    suspend fun removePlacementAndAdUnit(placementId: String, adUnitId: String)
}
