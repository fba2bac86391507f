/*
 * Implements the DAO for the remote_config_targeting table by handing each operation to a Callable
 * that CoroutinesRoom.execute runs as a suspending call. Those callables and the insertion adapter
 * get this object and read its database, adapter, converter and delete statement fields directly.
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class RemoteConfigTargetingDao_Impl implements RemoteConfigTargetingDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<RemoteConfigTargeting> __insertionAdapterOfRemoteConfigTargeting;

  // A single converter instance serves both directions: the insertion adapter writes config as
  // text with it, and the query callable reads it back.
  public final JsonTypeConverter __jsonTypeConverter = new JsonTypeConverter();

  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public RemoteConfigTargetingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRemoteConfigTargeting = new RemoteConfigTargetingInsertionAdapter(this, __db);
    this.__preparedStmtOfDelete = new RemoteConfigTargetingDeleteStatement(__db);
  }

  @Override
  public Object insert(final RemoteConfigTargeting remoteConfig,
      final Continuation<? super Unit> p1) {
    // The true flag asks Room to run the callable as a write inside a transaction.
    return CoroutinesRoom.execute(__db, true, new RemoteConfigTargetingInsertCallable(this, remoteConfig), p1);
  }

  @Override
  public Object delete(final Continuation<? super Unit> p0) {
    return CoroutinesRoom.execute(__db, true, new RemoteConfigTargetingDeleteCallable(this), p0);
  }

  @Override
  public Object getConfig(final Continuation<? super RemoteConfigTargeting> p0) {
    // ORDER BY timestamp DESC LIMIT 1 keeps only the newest row, so older inserts never come back
    // from this query.
    final String _sql = "SELECT * FROM remote_config_targeting ORDER BY timestamp DESC LIMIT 1";
    // The query has no placeholders, hence zero arguments; the query callable releases the
    // statement when it finishes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag marks a plain read, and the cancellation signal lets a cancelled coroutine
    // stop the running query.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new RemoteConfigTargetingQueryCallable(this, _statement), p0);
  }

  /** The type converters this DAO needs handed in: none, so the database creates them itself. */
  public static java.util.List<Class<?>> getRequiredConverters() {
    return java.util.Collections.emptyList();
  }
}
