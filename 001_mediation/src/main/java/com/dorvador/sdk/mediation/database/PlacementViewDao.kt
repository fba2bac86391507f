/*
 * Room queries over the adunit_vc table, which tracks view counts per placement and ad unit pair.
 * Callers insert rows, look them up, rank them by view_count, and update or delete them by
 * placement, optionally narrowed to one ad unit.
 */
package com.dorvador.sdk.mediation.database

import androidx.annotation.Nullable
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.dorvador.sdk.mediation.AdRequestConfiguration

@Dao
interface PlacementViewDao {
    @Insert
    suspend fun insert(placement: PlacementViewEntity):Long

    /**
     * The return is a list, and it is empty when no row matches the pair.
     */
    @Nullable
    @Query("SELECT * FROM adunit_vc WHERE placement_id = :placementId AND adunit_id = :adUnitId")
    suspend fun getPlacementAndAdUnit(placementId: String, adUnitId: String):List<PlacementViewEntity>

    @Query("SELECT EXISTS(SELECT 1 FROM adunit_vc WHERE placement_id = :placementId AND adunit_id = :adUnitId)")
    suspend fun doesPlacementAdUnitExist(placementId: String, adUnitId: String):Boolean

    /**
     * Returns full rows across every placement, highest view_count first, without any grouping by
     * placement.
     */
    @Query("SELECT * FROM adunit_vc ORDER BY view_count  DESC LIMIT :limit")
    suspend fun getTopAdUnitIdsGroupedByPlacement(limit: Int):List<PlacementViewEntity>

    /**
     * Returns only the adunit_id column of the highest-counted rows.
     */
    @Query("SELECT adunit_id FROM adunit_vc ORDER BY view_count DESC LIMIT :limit")
    suspend fun getTopPlacements(limit: Int): List<String>


    /**
     * Changes existing rows only, so a pair must be inserted before its count can grow.
     */
    @Query("UPDATE adunit_vc SET view_count = view_count + 1 WHERE placement_id = :placementId AND adunit_id = :adUnitId" )
    suspend fun incrementViewCount(
        placementId: String,
        adUnitId: String,
    )

    /**
     * Overwrites the stored count rather than adding to it, and saves the configuration through
     * the database's type converter.
     */
    @Query("UPDATE adunit_vc SET view_count = :viewCount , last_view_time = :lastViewTime , adRequestConfiguration = :adRequestConfiguration WHERE placement_id = :placementId AND adunit_id = :adUnitId" )
    suspend fun updateViewCount(
        placementId: String,
        adUnitId: String,
        viewCount:Double,
        lastViewTime:Long,
        adRequestConfiguration: AdRequestConfiguration
    )

    /**
     * Removes every ad unit row under the placement.
     */
    @Query("DELETE FROM adunit_vc WHERE placement_id = :placementId")
    suspend fun deletePlacement(placementId: String)

    @Query("DELETE FROM adunit_vc WHERE placement_id = :placementId AND adunit_id = :adUnitId")
    suspend fun deletePlacementAndAdUnit(placementId: String, adUnitId: String)
}
