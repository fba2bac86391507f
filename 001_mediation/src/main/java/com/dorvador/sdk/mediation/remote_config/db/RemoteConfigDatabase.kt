/*
 * Room database holding the per-version and targeting config tables, reached through a lazily
 * created process-wide singleton that hands out both DAOs.
 */
package com.dorvador.sdk.mediation.remote_config.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(
    entities = [
        RemoteConfig::class,
        RemoteConfigTargeting::class
    ], version = RemoteConfigDatabaseContract.DB_VERSION,
    exportSchema = true
)
@TypeConverters(JsonTypeConverter::class)
internal abstract class RemoteConfigDatabase : RoomDatabase() {

    abstract fun remoteConfigDao(): RemoteConfigDao

    abstract fun remoteConfigTargetingDao(): RemoteConfigTargetingDao


    companion object {

        /**
         * Volatile makes the instance written under the lock visible to other threads.
         */
        @Volatile
        private var db: RemoteConfigDatabase? = null

        @Synchronized
        fun getInstance(context: Context): RemoteConfigDatabase {
            if (db == null) {
                // Uses the application context so no Activity is retained; when DB_VERSION changes
                // and no migration exists, all tables are dropped and recreated, losing cached
                // configs.
                db = Room.databaseBuilder(
                    context.applicationContext,
                    RemoteConfigDatabase::class.java,
                    RemoteConfigDatabaseContract.DB_NAME
                )
                    .fallbackToDestructiveMigration()
                    .build()
            }
            return db!!
        }
    }

}
