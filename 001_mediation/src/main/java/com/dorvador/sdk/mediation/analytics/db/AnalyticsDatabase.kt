/*
 * Room database with only the analytics_events table, reached through PersistedEventDao, with
 * Event columns stored as JSON.
 */
package com.dorvador.sdk.mediation.analytics.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@TypeConverters(
    EventTypeConverter::class
)
@Database(entities = [PersistedEvent::class], version = 1, exportSchema = true)
internal abstract class AnalyticsDatabase : RoomDatabase() {
    abstract fun eventsDao(): PersistedEventDao

    companion object {
        /**
         * Shared instance slot; starts null until callers assign it.
         */
        var db: AnalyticsDatabase? = null
    }
}
