/*
 * Turns a RemoteConfigTargeting into bound arguments for an insert-or-replace into
 * remote_config_targeting, writing config as text through the DAO's converter.
 */
package com.dorvador.sdk.mediation.remote_config.db;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

class RemoteConfigTargetingInsertionAdapter extends EntityInsertionAdapter<RemoteConfigTargeting> {
  public final RemoteConfigTargetingDao_Impl dao;

  RemoteConfigTargetingInsertionAdapter(RemoteConfigTargetingDao_Impl dao, RoomDatabase db) {
    super(db);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    // nullif(?, 0) stores an id of 0 as NULL so the database can assign one, while a nonzero id
    // replaces the row that has it.
    return "INSERT OR REPLACE INTO `remote_config_targeting` (`id`,`config`,`timestamp`) VALUES (nullif(?, 0),?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, RemoteConfigTargeting value) {
    stmt.bindLong(1, value.getId());
    // A null config, or a null result from the converter, is bound as SQL NULL.
    final String _tmp = value.getConfig() == null ? null : dao.__jsonTypeConverter.fromJson(value.getConfig());
    if (_tmp == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, _tmp);
    }
    stmt.bindLong(3, value.getTimestamp());
  }
}
