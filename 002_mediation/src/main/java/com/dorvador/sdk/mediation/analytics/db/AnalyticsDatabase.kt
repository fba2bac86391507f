/*
 * Room database that holds PersistedEvent rows, with EventTypeConverter registered for Event
 * values; callers use one lazily built shared instance.
 */
package com.dorvador.sdk.mediation.analytics.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.dorvador.sdk.mediation.analytics.db.AnalyticsDatabaseContract.DB_NAME
import com.dorvador.sdk.mediation.analytics.db.AnalyticsDatabaseContract.DB_VERSION

@Database(entities = [PersistedEvent::class], version = DB_VERSION, exportSchema = true)
@TypeConverters(EventTypeConverter::class)
internal abstract class AnalyticsDatabase : RoomDatabase() {
  abstract fun eventsDao(): PersistedEventDao

  companion object {
    private var db: AnalyticsDatabase? = null

    /**
     * Synchronized so that concurrent first calls build only one instance. It is built on the
     * application context rather than the caller's context.
     */
    @Synchronized
    fun getInstance(context: Context): AnalyticsDatabase? {
      if (db == null) {
        db = Room.databaseBuilder(context.applicationContext,
          AnalyticsDatabase::class.java, DB_NAME)
          .fallbackToDestructiveMigration()
          .build()
      }
      return db
    }
  }
}
