/*
 * Declares the Room database that holds the general, Amazon and targeting remote-config tables and
 * hands out one lazily built shared instance, from which callers take the three DAOs.
 */
package com.dorvador.sdk.mediation.remote_config.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(
    entities = [RemoteConfig::class, RemoteConfigAmazon::class, RemoteConfigTargeting::class],
    version = RemoteConfigDatabaseContract.DB_VERSION, exportSchema = true
)
/**
 * Lets Room store JsonObject columns such as RemoteConfigAmazon.config.
 */
@TypeConverters(JsonTypeConverter::class)
abstract class RemoteConfigDatabase : RoomDatabase() {
    abstract fun remoteConfigDao(): RemoteConfigDao
    abstract fun remoteConfigAmazonDao(): RemoteConfigAmazonDao
    abstract fun remoteConfigTargetingDao(): RemoteConfigTargetingDao


    companion object {
        /**
         * Built on the first call and then reused for the rest of the process.
         */
        private var db:  RemoteConfigDatabase? = null

        /**
         * Synchronized so that two threads racing on the first call cannot build two databases.
         */
        @Synchronized
        fun getInstance(context: Context): RemoteConfigDatabase? {
            if (db == null) {
                // The application context keeps an Activity from being held alive; on a version
                // change, tables are wiped and recreated instead of migrated.
                db = Room
                    .databaseBuilder(
                        context.applicationContext,
                        RemoteConfigDatabase::class.java,
                        RemoteConfigDatabaseContract.DB_NAME
                    )
                    .fallbackToDestructiveMigration()
                    .build()
            }
            return db
        }
    }

}
