/*
 * Room row recording how often an ad unit in a placement was viewed, when it was last viewed, and
 * its request configuration.
 */
package com.dorvador.sdk.mediation.database

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dorvador.sdk.mediation.AdRequestConfiguration

/**
 * Nothing makes the placement and ad unit pair unique, so inserting one pair twice creates two
 * rows.
 */
@Keep
@Entity(tableName = "adunit_vc")
data class PlacementViewEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "adunit_id") val adUnitId: String,
    @ColumnInfo(name = "placement_id") val placementId: String,
    @ColumnInfo(name = "view_count") val viewCount: Double,
    @ColumnInfo(name = "last_view_time") val lastViewTime: Long,
    @ColumnInfo(name = "adRequestConfiguration") val adRequestConfiguration:AdRequestConfiguration
)
