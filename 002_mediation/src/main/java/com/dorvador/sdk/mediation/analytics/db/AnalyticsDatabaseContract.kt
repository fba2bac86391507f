/*
 * Names shared by the Room schema: the database file, its version, and the events table and its
 * columns.
 */
package com.dorvador.sdk.mediation.analytics.db

internal object AnalyticsDatabaseContract {
  const val DB_NAME = "analytics_db"
  const val DB_VERSION = 1

  object PersistedEvent {
    const val TABLE_NAME = "analytics_events"
    const val COLUMN_EVENT = "event"
    const val COLUMN_TIMESTAMP = "timestamp"
  }
}
