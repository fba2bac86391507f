/*
 * Turns the result of getConfig's query into a single RemoteConfig, or null when no row matches.
 * It looks up every column index by name and maps NULL columns to null fields. The config text is
 * turned back into a JsonObject through the owner's converter. The cursor and the pooled query are
 * released in finally, so each instance can run only once.
 */
package com.dorvador.sdk.mediation.remote_config.db;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

class RemoteConfigDao_Impl$5 implements Callable<RemoteConfig> {
  public final RoomSQLiteQuery query;
  public final RemoteConfigDao_Impl owner;

  public RemoteConfigDao_Impl$5(RemoteConfigDao_Impl impl, RoomSQLiteQuery query) {
    this.owner = impl;
    this.query = query;
  }

  @Override
  public final RemoteConfig call() {
    Cursor _cursor = DBUtil.query(this.owner.__db, this.query, false, null);

    RemoteConfig result;
    try {
      // getColumnIndexOrThrow fails up front if the SELECT * result lacks an expected column,
      // before any row is read.
      int _cursorIndexOfSdkVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkVersion");
      int _cursorIndexOfConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "config");
      int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      int _cursorIndexOfRefreshTime = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshTime");
      int _cursorIndexOfMaxFetchRetry = CursorUtil.getColumnIndexOrThrow(_cursor, "maxFetchRetry");
      int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      RemoteConfig config;
      // Only the first row is read, and with getConfig's LIMIT 1 and sdkVersion as primary key at
      // most one row can match.
      if (_cursor.moveToFirst()) {
        String sdkVersion;
        if (_cursor.isNull(_cursorIndexOfSdkVersion)) {
          sdkVersion = null;
        } else {
          sdkVersion = _cursor.getString(_cursorIndexOfSdkVersion);
        }

        String _tmp;
        if (_cursor.isNull(_cursorIndexOfConfig)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfConfig);
        }

        // A NULL column gives a null config.
        JsonObject configJson = _tmp == null ? null : this.owner.__jsonTypeConverter.toJson(_tmp);
        // timestamp is read with getLong without a null check because the schema declares the
        // column NOT NULL.
        long timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        Integer _tmpRefreshTime;
        if (_cursor.isNull(_cursorIndexOfRefreshTime)) {
          _tmpRefreshTime = null;
        } else {
          _tmpRefreshTime = _cursor.getInt(_cursorIndexOfRefreshTime);
        }

        Integer _tmpMaxFetchRetry;
        if (_cursor.isNull(_cursorIndexOfMaxFetchRetry)) {
          _tmpMaxFetchRetry = null;
        } else {
          _tmpMaxFetchRetry = _cursor.getInt(_cursorIndexOfMaxFetchRetry);
        }

        Long _tmpUpdatedAt;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmpUpdatedAt = null;
        } else {
          _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        }

        config = new RemoteConfig(sdkVersion, configJson, timestamp, _tmpRefreshTime, _tmpMaxFetchRetry, _tmpUpdatedAt);
      } else {
        config = null;
      }

      result = config;
    } finally {
      _cursor.close();
      this.query.release();
    }

    return result;
  }
}
