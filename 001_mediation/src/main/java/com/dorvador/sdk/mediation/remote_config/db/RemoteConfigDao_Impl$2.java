/*
 * Reusable delete statement that removes every stored config whose sdkVersion differs from the
 * value bound at index 1.
 */
package com.dorvador.sdk.mediation.remote_config.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class RemoteConfigDao_Impl$2 extends SharedSQLiteStatement {
  public RemoteConfigDao_Impl$2(RoomDatabase __db) {
    super(__db);
  }

  public final String createQuery() {
    String _query = "DELETE FROM remote_config WHERE sdkVersion != ?";
    return _query;
  }
}
