/*
 * Implements PlacementViewDao over the adunit_vc table by handing each operation to a Callable
 * that runs through CoroutinesRoom.execute, which suspends the caller until the database work
 * finishes. Writes pass true for the transaction flag and reuse the adapter or the
 * SharedSQLiteStatement objects built once in the constructor. Reads bind a pooled RoomSQLiteQuery
 * here and leave reading the cursor and releasing the query to the Callable. Every Callable
 * reaches back into this object for database, converter and the shared statements.
 */
package com.dorvador.sdk.mediation.database;

import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;

import com.dorvador.sdk.mediation.AdRequestConfiguration;
import com.dorvador.sdk.mediation.analytics.db.AdRequestionConfigurationConverter;

import kotlin.coroutines.Continuation;

public final class PlacementViewDao_Impl implements PlacementViewDao {
    public final RoomDatabase database;

    /**
     * Runs the insert built in PlacementViewDao_Impl$1, and only the insert method uses it.
     */
    public final EntityInsertionAdapter insertionAdapter;

    /**
     * A single converter instance serves the insert binder, the update Callable and the row
     * readers.
     */
    public final AdRequestionConfigurationConverter converter = new AdRequestionConfigurationConverter();

    /**
     * Each shared statement below is reused across calls, and the Callable that acquires one
     * releases it in finally.
     */
    public final SharedSQLiteStatement incrementViewCountStatement;

    public final SharedSQLiteStatement updateViewCountStatement;

    public final SharedSQLiteStatement deletePlacementStatement;

    public final SharedSQLiteStatement deletePlacementAndAdUnitStatement;

    /**
     * The adapter and statements are created here once per DAO; the adapter receives this so its
     * bind can reach converter, which is set by its declaration before this body runs.
     */
    public PlacementViewDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new PlacementViewDao_Impl$1(this, database);
        this.incrementViewCountStatement = new PlacementViewDao_Impl$2(database);
        this.updateViewCountStatement = new PlacementViewDao_Impl$3(database);
        this.deletePlacementStatement = new PlacementViewDao_Impl$4(database);
        this.deletePlacementAndAdUnitStatement = new PlacementViewDao_Impl$5(database);
    }

    @Override
    public Object insert(final PlacementViewEntity entity, Continuation $continuation) {
        // Passing true runs the Callable inside Room's transaction handling, and the resumed value
        // is the new row id.
        return CoroutinesRoom.execute(database, true, new PlacementViewDao_Impl$6(this, entity), $continuation);
    }

    @Override
    public Object incrementViewCount(final String placementId, final String adUnitId, Continuation $continuation) {
        return CoroutinesRoom.execute(database, true, new PlacementViewDao_Impl$7(this, placementId, adUnitId),
                $continuation);
    }

    @Override
    public Object updateViewCount(final String placementId, final String adUnitId, final double viewCount, final long lastViewTime, final AdRequestConfiguration adRequestConfiguration, Continuation $continuation) {
        // The arguments are reordered here to fit the PlacementViewDao_Impl$8 constructor, which
        // takes viewCount first and the ids last.
        return CoroutinesRoom.execute(database, true,
                new PlacementViewDao_Impl$8(this, viewCount, lastViewTime, adRequestConfiguration, placementId,
                        adUnitId),
                $continuation);
    }

    @Override
    public Object deletePlacement(final String placementId, Continuation $continuation) {
        return CoroutinesRoom.execute(database, true, new PlacementViewDao_Impl$9(this, placementId), $continuation);
    }

    @Override
    public Object deletePlacementAndAdUnit(final String placementId, final String adUnitId, Continuation $continuation) {
        return CoroutinesRoom.execute(database, true, new PlacementViewDao_Impl$10(this, placementId, adUnitId),
                $continuation);
    }

    @Override
    public Object getTopPlacements(int limit, Continuation $continuation) {
        // Only adunit_id values are returned, most viewed first; with limit 3 over rows whose
        // view_count is 5, 2, 9 and 7, the result holds the ad unit ids of the 9, 7 and 5 rows.
        final String _sql = "SELECT adunit_id FROM adunit_vc ORDER BY view_count DESC LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // SQLite treats a negative LIMIT as no limit, so passing -1 returns every row.
        _statement.bindLong(_argIndex, limit);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // Passing false runs the read without opening a transaction, and PlacementViewDao_Impl$11
        // releases the pooled query after reading.
        return CoroutinesRoom.execute(database, false, _cancellationSignal,
                new PlacementViewDao_Impl$11(this, _statement), $continuation);
    }

    @Override
    public Object doesPlacementAdUnitExist(final String placementId, final String adUnitId, Continuation $continuation) {
        // EXISTS yields 1 or 0, which PlacementViewDao_Impl$12 turns into true or false; a null id
        // binds NULL and so gives false.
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
        return CoroutinesRoom.execute(database, false, _cancellationSignal,
                new PlacementViewDao_Impl$12(this, _statement), $continuation);
    }

    @Override
    public Object getPlacementAndAdUnit(final String placementId, final String adUnitId, Continuation $continuation) {
        // Results come back as a list that holds every row matching the pair and is empty when the
        // pair is absent.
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
        return CoroutinesRoom.execute(database, false, _cancellationSignal,
                new PlacementViewDao_Impl$13(this, _statement), $continuation);
    }

    @Override
    public Object getTopAdUnitIdsGroupedByPlacement(int limit, Continuation $continuation) {
        // Returns up to limit full rows, highest view_count first, read into PlacementViewEntity
        // objects by PlacementViewDao_Impl$14.
        final String _sql = "SELECT * FROM adunit_vc ORDER BY view_count  DESC LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, limit);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, _cancellationSignal,
                new PlacementViewDao_Impl$14(this, _statement), $continuation);
    }

    /** The type converters this DAO needs handed in: none, so the database creates them itself. */
    public static java.util.List<Class<?>> getRequiredConverters() {
        return java.util.Collections.emptyList();
    }
}
