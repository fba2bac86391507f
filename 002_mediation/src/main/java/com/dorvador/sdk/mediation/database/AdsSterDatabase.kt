/*
 * Room database holding experiment and placement-view rows. A single instance is created lazily on
 * first use, then reused for the rest of the process, and its DAOs are handed out from it.
 */
package com.dorvador.sdk.mediation.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import com.dorvador.sdk.mediation.analytics.db.AdRequestionConfigurationConverter
import com.dorvador.sdk.mediation.analytics.db.StringMapConverter

@Database(
  entities = (
    [
      ExperimentEntity::class,
      PlacementViewEntity::class,
    ]
    ),
  version = DorvaDorDatabaseContract.DB_VERSION,
  exportSchema = true
)
@TypeConverters(AdRequestionConfigurationConverter::class, StringMapConverter::class)
internal abstract class AdsSterDatabase : RoomDatabase() {
  companion object {
    private var db: AdsSterDatabase? = null

    /**
     * Synchronized so that concurrent first calls cannot build two databases. The application
     * context keeps an Activity from being held. On a version change with no migration, the
     * destructive fallback drops all stored rows.
     */
    @Synchronized
    fun getInstance(context: Context) = db ?: Room.databaseBuilder(
      context.applicationContext,
      AdsSterDatabase::class.java,
      DorvaDorDatabaseContract.DB_NAME
    ).fallbackToDestructiveMigration().build().also {
      db = it
    }
  }

  abstract fun experimentDao(): ExperimentDao

  abstract fun placementViewDao(): PlacementViewDao
}
