/*
 * Holds the database file name, schema version, and table and column names shared by the Room
 * entities and the database class.
 */
package com.dorvador.sdk.mediation.database

internal object DorvaDorDatabaseContract {
  object PlacementView {
    const val TABLE_NAME = "adunit_vc"
    const val COLUMN_ADUNIT_ID = "adunit_id"
    const val COLUMN_PLACEMENT_ID = "placement_id"
    const val COLUMN_VIEW_COUNT = "view_count"
    const val COLUMN_LAST_VIEW_TIME = "last_view_time"
    const val COLUMN_AD_REQUEST_CONFIGURATION = "adRequestConfiguration"
  }

  object Experiment {
    const val TABLE_NAME = "experiment"
    const val COLUMN_PLACEMENT = "placement"
    const val COLUMN_EXPERIMENT_ID = "experiment_id"
    const val COLUMN_VALUE = "value"
    const val COLUMN_EXPERIMENT_END_TIMESTAMP = "experiment_end_timestamp"
  }

  const val DB_NAME = "adsSter_db"
  /**
   * Raising this version with no migration makes AdsSterDatabase wipe the existing tables, because
   * of its destructive fallback.
   */
  const val DB_VERSION = 5
}
