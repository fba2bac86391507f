/*
 * Keeps view statistics per placement and ad unit in the adunit_vc table: it inserts rows, bumps
 * or overwrites view counts, deletes by placement or by placement and ad unit together, and reads
 * rows or ad unit ids back ordered by view_count. Each instance method hands a Callable to
 * CoroutinesRoom.execute, which runs it and resumes the given Continuation with the result. Writes
 * reuse shared statements that are acquired, bound, run inside an explicit transaction and then
 * released. Reads bind a pooled RoomSQLiteQuery before the Callable runs and map the cursor inside
 * it. AdRequestConfiguration values pass through one converter as strings in both directions.
 */
package com.dorvador.sdk.mediation.database;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dorvador.sdk.mediation.AdRequestConfiguration;
import com.dorvador.sdk.mediation.analytics.db.AdRequestionConfigurationConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements PlacementViewDao on top of the RoomDatabase passed to the constructor. All SQL text
 * is fixed at construction time, and only the bound arguments change between calls.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PlacementViewDao_Impl implements PlacementViewDao {
  // The database that owns every statement, transaction and query used below.
  private final RoomDatabase __db;

  // Builds and binds the INSERT for a whole PlacementViewEntity, so insert needs no hand-written
  // SQL.
  private final EntityInsertionAdapter<PlacementViewEntity> __insertionAdapterOfPlacementViewEntity;

  // The only converter between AdRequestConfiguration and its stored string form. It is used both
  // when binding writes and when mapping rows read back.
  private final AdRequestionConfigurationConverter __adRequestionConfigurationConverter = new AdRequestionConfigurationConverter();

  // A reusable compiled UPDATE. Only one caller holds it at a time between acquire and release.
  private final SharedSQLiteStatement __preparedStmtOfIncrementViewCount;

  private final SharedSQLiteStatement __preparedStmtOfUpdateViewCount;

  private final SharedSQLiteStatement __preparedStmtOfDeletePlacement;

  private final SharedSQLiteStatement __preparedStmtOfDeletePlacementAndAdUnit;

  // Each statement object is created once per DAO. It compiles its SQL lazily through createQuery
  // and is then reused by every call to the matching method.
  public PlacementViewDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlacementViewEntity = new EntityInsertionAdapter<PlacementViewEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) binds NULL in place of an id of 0. For an integer primary key, SQLite then
        // assigns a fresh rowid, so new entities can carry id 0. OR ABORT makes a constraint
        // conflict throw instead of replacing the row.
        return "INSERT OR ABORT INTO `adunit_vc` (`id`,`adunit_id`,`placement_id`,`view_count`,`last_view_time`,`adRequestConfiguration`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PlacementViewEntity entity) {
        // Parameter positions 1 to 6 must follow the column list in the INSERT text exactly.
        // Reordering either side stores values in the wrong columns.
        statement.bindLong(1, entity.getId());
        if (entity.getAdUnitId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getAdUnitId());
        }
        if (entity.getPlacementId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getPlacementId());
        }
        // view_count is bound as a double, so it can hold fractional values and not only whole
        // counts.
        statement.bindDouble(4, entity.getViewCount());
        statement.bindLong(5, entity.getLastViewTime());
        // A null string from the converter is stored as SQL NULL rather than as text.
        final String _tmp = __adRequestionConfigurationConverter.fromAdRequestConfiguration(entity.getAdRequestConfiguration());
        if (_tmp == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp);
        }
      }
    };
    // Adds 1 to the stored value in SQL, so the read and the write happen in one statement. If no
    // row matches the pair, nothing changes and no row is created.
    this.__preparedStmtOfIncrementViewCount = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "\n"
                + "        UPDATE adunit_vc \n"
                + "        SET view_count = view_count + 1 \n"
                + "        WHERE placement_id = ? AND adunit_id = ?\n"
                + "    ";
        return _query;
      }
    };
    // Overwrites the count, time and configuration together. Parameters 1 to 3 are the new values,
    // and 4 and 5 select the row.
    this.__preparedStmtOfUpdateViewCount = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "\n"
                + "        UPDATE adunit_vc \n"
                + "        SET view_count = ?, last_view_time = ?, adRequestConfiguration = ?\n"
                + "        WHERE placement_id = ? AND adunit_id = ?\n"
                + "    ";
        return _query;
      }
    };
    // Removes every ad unit row for one placement.
    this.__preparedStmtOfDeletePlacement = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM adunit_vc WHERE placement_id = ?";
        return _query;
      }
    };
    // Removes only rows matching both ids.
    this.__preparedStmtOfDeletePlacementAndAdUnit = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM adunit_vc WHERE placement_id = ? AND adunit_id = ?";
        return _query;
      }
    };
  }

  // Returns an empty list because the converter this DAO needs is created directly in the field
  // above.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Returns the new row id as a Long. With INSERT OR ABORT, a conflict throws and the transaction
  // is rolled back.
  @Override
  public Object insert(final PlacementViewEntity placementViewEntity,
      final Continuation<? super Long> $completion) {
    // The true flag asks CoroutinesRoom to run the Callable as a transaction-scoped write. The
    // Callable still opens its own transaction, and the nested begin and end calls pair up.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // setTransactionSuccessful is reached only if the insert returns. If it throws,
        // endTransaction in the finally block rolls back.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfPlacementViewEntity.insertAndReturnId(placementViewEntity);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Increments view_count by 1 for the row matching placementId and adUnitId. The number of
  // affected rows is not reported.
  @Override
  public Object incrementViewCount(final String placementId, final String adUnitId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Arguments are bound before the try, and release in the outer finally returns the
        // statement for reuse even if the update throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfIncrementViewCount.acquire();
        int _argIndex = 1;
        // A null argument binds SQL NULL. Because "placement_id = NULL" is never true in SQL, a
        // null id matches no row. This holds for every update, delete and select in this DAO.
        if (placementId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, placementId);
        }
        _argIndex = 2;
        if (adUnitId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, adUnitId);
        }
        try {
          __db.beginTransaction();
          try {
            // The count of changed rows is discarded, so a missing row is silent, for example when
            // both ids are unknown.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfIncrementViewCount.release(_stmt);
        }
      }
    }, $completion);
  }

  // Replaces view_count, last_view_time and the serialized configuration of the matching row. It
  // does not insert a row when none matches.
  @Override
  public Object updateViewCount(final String placementId, final String adUnitId,
      final double viewCount, final long currentTime, final AdRequestConfiguration configuration,
                                final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Binding order follows the SQL: viewCount to 1, currentTime to 2, configuration to 3,
        // then the WHERE ids to 4 and 5.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateViewCount.acquire();
        int _argIndex = 1;
        _stmt.bindDouble(_argIndex, viewCount);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, currentTime);
        _argIndex = 3;
        // The configuration is converted to text first, and a null result clears the stored column
        // to NULL.
        final String _tmp = __adRequestionConfigurationConverter.fromAdRequestConfiguration(configuration);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp);
        }
        _argIndex = 4;
        if (placementId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, placementId);
        }
        _argIndex = 5;
        if (adUnitId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, adUnitId);
        }
        // The update and its transaction are nested inside the release block, so the statement is
        // released after the transaction ends, whether it committed or rolled back.
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateViewCount.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes all rows whose placement_id equals the argument. A null placementId deletes nothing.
  @Override
  public Object deletePlacement(final String placementId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Uses the same acquire, bind, transaction and release sequence as the other writes.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePlacement.acquire();
        int _argIndex = 1;
        if (placementId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, placementId);
        }
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeletePlacement.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes the rows matching both ids. Since the table has its own id column, several rows may
  // share one pair, and all of them are removed.
  @Override
  public Object deletePlacementAndAdUnit(final String placementId, final String adUnitId,
      final Continuation<? super Unit> $completion) {
    // Same write pattern as deletePlacement, with a second bound argument.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePlacementAndAdUnit.acquire();
        int _argIndex = 1;
        if (placementId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, placementId);
        }
        _argIndex = 2;
        if (adUnitId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, adUnitId);
        }
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeletePlacementAndAdUnit.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns the adunit_id column of the rows with the highest view_count. Despite the method name,
  // the values are ad unit ids and may repeat across placements.
  @Override
  public Object getTopPlacements(final int maxUnits,
      final Continuation<? super List<String>> $completion) {
    // SQLite treats a negative LIMIT as no limit, so maxUnits of -1 returns every row, and 0
    // returns an empty list. Rows with equal view_count come back in no guaranteed order.
    final String _sql = "SELECT adunit_id FROM adunit_vc ORDER BY view_count DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The query is bound here, on the calling side, before the Callable is scheduled.
    _statement.bindLong(_argIndex, maxUnits);
    // The false flag marks a read without a transaction. The cancellation signal lets a cancelled
    // coroutine abort the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      @NonNull
      public List<String> call() throws Exception {
        // The false argument means the cursor is not copied into memory first. It is read row by
        // row and closed in the finally block.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Presizing with getCount avoids regrowing the list. An empty result yields an empty
          // list, not null.
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            // A row with a NULL adunit_id adds a null element to the list.
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getString(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor before releasing the query returns the pooled RoomSQLiteQuery only
          // after it is no longer in use.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns true if at least one row matches both ids, and false otherwise. The declared result
  // can also be null.
  @Override
  public Object doesPlacementAdUnitExist(final String placementId, final String adUnitId,
      final Continuation<? super Boolean> $completion) {
    // EXISTS always yields exactly one row holding 0 or 1, so the null branches below are not
    // reached for this SQL.
    final String _sql = "SELECT EXISTS(SELECT 1 FROM adunit_vc WHERE placement_id = ? AND adunit_id = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (placementId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, placementId);
    }
    _argIndex = 2;
    if (adUnitId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, adUnitId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Boolean>() {
      @Override
      @Nullable
      public Boolean call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Boolean _result;
          // Maps the single integer to a Boolean: 0 gives false and any non-zero value gives true,
          // so EXISTS returning 1 gives true.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            // null stands for "no value" and is kept separate from false.
            if (_tmp == null) {
              _result = null;
            } else {
              _result = _tmp != 0;
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns every full row matching both ids. The result is a list because nothing here limits a
  // pair to one row.
  @Override
  public Object getPlacementAndAdUnit(final String placementId, final String adUnitId,
      final Continuation<? super List<PlacementViewEntity>> $completion) {
    // SELECT * makes the result depend on the table's current columns. The six names looked up
    // below must exist, or the mapping throws.
    final String _sql = "SELECT * FROM adunit_vc WHERE placement_id = ? AND adunit_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (placementId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, placementId);
    }
    _argIndex = 2;
    if (adUnitId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, adUnitId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PlacementViewEntity>>() {
      @Override
      @NonNull
      public List<PlacementViewEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved by name once, before the loop, so the row loop does not
          // depend on the column order in the table.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAdUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "adunit_id");
          final int _cursorIndexOfPlacementId = CursorUtil.getColumnIndexOrThrow(_cursor, "placement_id");
          final int _cursorIndexOfViewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "view_count");
          final int _cursorIndexOfLastViewTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_view_time");
          final int _cursorIndexOfAdRequestConfiguration = CursorUtil.getColumnIndexOrThrow(_cursor, "adRequestConfiguration");
          // Each row becomes one PlacementViewEntity. An empty match gives an empty list.
          final List<PlacementViewEntity> _result = new ArrayList<PlacementViewEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PlacementViewEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpAdUnitId;
            if (_cursor.isNull(_cursorIndexOfAdUnitId)) {
              _tmpAdUnitId = null;
            } else {
              _tmpAdUnitId = _cursor.getString(_cursorIndexOfAdUnitId);
            }
            final String _tmpPlacementId;
            if (_cursor.isNull(_cursorIndexOfPlacementId)) {
              _tmpPlacementId = null;
            } else {
              _tmpPlacementId = _cursor.getString(_cursorIndexOfPlacementId);
            }
            final double _tmpViewCount;
            // id, view_count and last_view_time are read as primitives, so a NULL in these columns
            // would come back as 0 rather than null.
            _tmpViewCount = _cursor.getDouble(_cursorIndexOfViewCount);
            final long _tmpLastViewTime;
            _tmpLastViewTime = _cursor.getLong(_cursorIndexOfLastViewTime);
            final AdRequestConfiguration _tmpAdRequestConfiguration;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAdRequestConfiguration)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAdRequestConfiguration);
            }
            // The stored string, or null, is turned back into an AdRequestConfiguration by the
            // same converter used for writes.
            _tmpAdRequestConfiguration = __adRequestionConfigurationConverter.toAdRequestConfiguration(_tmp);
            _item = new PlacementViewEntity(_tmpId,_tmpAdUnitId,_tmpPlacementId,_tmpViewCount,_tmpLastViewTime,_tmpAdRequestConfiguration);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns whole rows for the maxUnits entries with the highest view_count across all placements.
  // The same limit rules apply as in getTopPlacements.
  @Override
  public Object getTopAdUnitIdsGroupedByPlacement(final int maxUnits,
      final Continuation<? super List<PlacementViewEntity>> $completion) {
    // The SQL orders only by view_count, so several of the returned rows can belong to the same
    // placement.
    final String _sql = "SELECT * FROM adunit_vc ORDER BY view_count  DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, maxUnits);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PlacementViewEntity>>() {
      @Override
      @NonNull
      public List<PlacementViewEntity> call() throws Exception {
        // The row mapping is the same as in getPlacementAndAdUnit, including the lookup of all six
        // columns by name.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAdUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "adunit_id");
          final int _cursorIndexOfPlacementId = CursorUtil.getColumnIndexOrThrow(_cursor, "placement_id");
          final int _cursorIndexOfViewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "view_count");
          final int _cursorIndexOfLastViewTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_view_time");
          final int _cursorIndexOfAdRequestConfiguration = CursorUtil.getColumnIndexOrThrow(_cursor, "adRequestConfiguration");
          final List<PlacementViewEntity> _result = new ArrayList<PlacementViewEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PlacementViewEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpAdUnitId;
            if (_cursor.isNull(_cursorIndexOfAdUnitId)) {
              _tmpAdUnitId = null;
            } else {
              _tmpAdUnitId = _cursor.getString(_cursorIndexOfAdUnitId);
            }
            final String _tmpPlacementId;
            if (_cursor.isNull(_cursorIndexOfPlacementId)) {
              _tmpPlacementId = null;
            } else {
              _tmpPlacementId = _cursor.getString(_cursorIndexOfPlacementId);
            }
            final double _tmpViewCount;
            _tmpViewCount = _cursor.getDouble(_cursorIndexOfViewCount);
            final long _tmpLastViewTime;
            _tmpLastViewTime = _cursor.getLong(_cursorIndexOfLastViewTime);
            final AdRequestConfiguration _tmpAdRequestConfiguration;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAdRequestConfiguration)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAdRequestConfiguration);
            }
            // A NULL configuration column is passed to the converter as null.
            _tmpAdRequestConfiguration = __adRequestionConfigurationConverter.toAdRequestConfiguration(_tmp);
            _item = new PlacementViewEntity(_tmpId,_tmpAdUnitId,_tmpPlacementId,_tmpViewCount,_tmpLastViewTime,_tmpAdRequestConfiguration);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Runs whether the mapping succeeds or throws, so the cursor and the pooled query are
          // never left open.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }
}
