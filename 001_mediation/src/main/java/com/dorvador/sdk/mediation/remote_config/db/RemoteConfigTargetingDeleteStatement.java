/*
 * Supplies the SQL for the DAO's shared statement, which removes all rows with no filter and no
 * bind arguments.
 */
package com.dorvador.sdk.mediation.remote_config.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class RemoteConfigTargetingDeleteStatement extends SharedSQLiteStatement {
  RemoteConfigTargetingDeleteStatement(RoomDatabase db) {
    super(db);
  }

  @Override
  public String createQuery() {
    final String _query = "DELETE FROM remote_config_targeting";
    return _query;
  }
}
