/*
 * Implements RemoteConfigDao on a Room database. insert and deleteAllConfigExcept hand write tasks
 * to CoroutinesRoom, and getConfig hands it a read task with a cancellation signal. The task
 * objects reach back into this instance for the database, the insertion adapter, the shared delete
 * statement and the JSON converter. Those fields are built once here and shared by every call.
 */
package com.dorvador.sdk.mediation.remote_config.db;

import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class RemoteConfigDao_Impl implements RemoteConfigDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<RemoteConfig> __insertionAdapterOfRemoteConfig;

  public final JsonTypeConverter __jsonTypeConverter = new JsonTypeConverter();

  public final SharedSQLiteStatement __preparedStmtOfDeleteAllConfigsExceptCurrentSdkVersion;

  public RemoteConfigDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRemoteConfig = new RemoteConfigDao_Impl$1(this, __db);
    this.__preparedStmtOfDeleteAllConfigsExceptCurrentSdkVersion = new RemoteConfigDao_Impl$2(__db);
  }

  @Override
  public Object insert(final RemoteConfig config, final Continuation<? super Unit> $completion) {
    // The true flag tells CoroutinesRoom that the task runs in a transaction, so it is dispatched
    // on the database's transaction executor.
    return CoroutinesRoom.execute(__db, true, new RemoteConfigDao_Impl$3(this, config), $completion);
  }

  @Override
  public Object deleteAllConfigExcept(final String sdkVersion,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new RemoteConfigDao_Impl$4(this, sdkVersion), $completion);
  }

  @Override
  public Object getConfig(final String sdkVersion,
      final Continuation<? super RemoteConfig> $completion) {
    final String _sql = "SELECT * FROM remote_config WHERE sdkVersion = ? LIMIT 1";
    // The query is taken from Room's pool with one argument slot, and the read task releases it
    // after running.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (sdkVersion == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sdkVersion);
    }
    // The cancellation signal lets a cancelled coroutine abort the running query. The false flag
    // marks this read as non-transactional.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new RemoteConfigDao_Impl$5(this, _statement), $completion);
  }

  /** The type converters this DAO needs handed in: none, so the database creates them itself. */
  public static java.util.List<Class<?>> getRequiredConverters() {
    return java.util.Collections.emptyList();
  }
}
