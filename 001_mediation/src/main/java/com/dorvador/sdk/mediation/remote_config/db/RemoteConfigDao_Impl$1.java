/*
 * Binds a RemoteConfig to a six-placeholder insert that replaces any existing row with the same
 * sdkVersion key. The owning DAO supplies the JSON converter and runs the insert inside a
 * transaction.
 */
package com.dorvador.sdk.mediation.remote_config.db;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

class RemoteConfigDao_Impl$1 extends EntityInsertionAdapter<RemoteConfig> {
  public final RemoteConfigDao_Impl owner;

  public RemoteConfigDao_Impl$1(RemoteConfigDao_Impl impl, RoomDatabase __db) {
    super(__db);
    this.owner = impl;
  }

  public final String createQuery() {
    return "INSERT OR REPLACE INTO `remote_config` (`sdkVersion`,`config`,`timestamp`,`refreshTime`,`maxFetchRetry`,`updatedAt`) VALUES (?,?,?,?,?,?)";
  }

  /**
   * Parameter indexes follow the column order in createQuery, from 1 to 6. Each nullable field
   * binds SQL NULL when absent, while timestamp is a primitive and is bound unconditionally.
   */
  public final void bind(SupportSQLiteStatement statement, RemoteConfig entity) {
    if (entity.getSdkVersion() == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, entity.getSdkVersion());
    }
    // The JsonObject is turned into a JSON string through the owner's shared converter before
    // binding, so the column stores text.
    String configJson = entity.getConfig() == null ? null : this.owner.__jsonTypeConverter.fromJson(entity.getConfig());
    if (configJson == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, configJson);
    }

    statement.bindLong(3, entity.getTimestamp());
    if (entity.getRefreshTime() == null) {
      statement.bindNull(4);
    } else {
      statement.bindLong(4, entity.getRefreshTime().intValue());
    }

    if (entity.getMaxFetchRetry() == null) {
      statement.bindNull(5);
    } else {
      statement.bindLong(5, entity.getMaxFetchRetry().intValue());
    }

    if (entity.getUpdatedAt() == null) {
      statement.bindNull(6);
    } else {
      statement.bindLong(6, entity.getUpdatedAt().longValue());
    }

  }
}
