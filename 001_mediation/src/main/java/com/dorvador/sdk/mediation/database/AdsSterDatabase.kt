/*
 * Room database holding experiment and ad-unit view-count tables, with converters for stored
 * configuration and string maps.
 */
package com.dorvador.sdk.mediation.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.dorvador.sdk.mediation.analytics.db.AdRequestionConfigurationConverter
import com.dorvador.sdk.mediation.analytics.db.StringMapConverter

@Database(
    entities = [ExperimentEntity::class, PlacementViewEntity::class],
    version = 5,
    exportSchema = true,
)
@TypeConverters(
    AdRequestionConfigurationConverter::class,
    StringMapConverter::class
)
abstract class AdsSterDatabase : RoomDatabase() {

    abstract fun experimentDao(): ExperimentDao

    abstract fun placementViewDao(): PlacementViewDao

    companion object {
        /**
         * Shared instance slot exposed as a plain static field; it stays null until something
         * assigns it, so readers must null-check.
         */
        @JvmField
        var db: AdsSterDatabase? = null
    }

}
