/*
 * Runs the DAO's newest-row query and maps the first cursor row, if there is one, back into a
 * RemoteConfigTargeting. The stored config text is turned into a JsonObject with the DAO's
 * converter, and an empty table yields null.
 */
package com.dorvador.sdk.mediation.remote_config.db;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

class RemoteConfigTargetingQueryCallable implements Callable<RemoteConfigTargeting> {
  public final RoomSQLiteQuery statement;

  public final RemoteConfigTargetingDao_Impl dao;

  RemoteConfigTargetingQueryCallable(RemoteConfigTargetingDao_Impl dao, RoomSQLiteQuery statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public RemoteConfigTargeting call() throws Exception {
    final Cursor _cursor = DBUtil.query(dao.__db, statement, false, null);
    try {
      // Looking up each column index by name makes a missing column throw instead of reading the
      // wrong one.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "config");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final RemoteConfigTargeting _result;
      // Only the first row is read, since LIMIT 1 leaves no other.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final JsonObject _tmpConfig;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfConfig)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfConfig);
        }
        // A NULL column stays a null config and never reaches the converter.
        _tmpConfig = _tmp == null ? null : dao.__jsonTypeConverter.toJson(_tmp);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result = new RemoteConfigTargeting(_tmpId,_tmpConfig,_tmpTimestamp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement in finally frees both even when mapping
      // throws.
      _cursor.close();
      statement.release();
    }
  }
}
