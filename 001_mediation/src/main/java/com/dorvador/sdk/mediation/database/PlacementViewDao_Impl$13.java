/*
 * Maps every row of a SELECT * on adunit_vc into a list of PlacementViewEntity, decoding the
 * stored configuration text through the DAO's converter; PlacementViewDao_Impl uses it to look up
 * rows by placement id and ad unit id.
 */
package com.dorvador.sdk.mediation.database;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

class PlacementViewDao_Impl$13 implements Callable<List<PlacementViewEntity>> {
	public final RoomSQLiteQuery query;
	public final PlacementViewDao_Impl dao;

	public PlacementViewDao_Impl$13(PlacementViewDao_Impl dao, RoomSQLiteQuery query) {
		this.dao = dao;
		this.query = query;
	}

	public List<PlacementViewEntity> call() throws Exception {
		Cursor _cursor = DBUtil.query(this.dao.database, this.query, false, (CancellationSignal)null);

		try {
			// Columns are found by name rather than by position, so a change in column order is
			// harmless, but a missing column makes getColumnIndexOrThrow throw before any row is
			// read.
			int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
			int _cursorIndexOfAdUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "adunit_id");
			int _cursorIndexOfPlacementId = CursorUtil.getColumnIndexOrThrow(_cursor, "placement_id");
			int _cursorIndexOfViewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "view_count");
			int _cursorIndexOfLastViewTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_view_time");
			int _cursorIndexOfAdRequestConfiguration = CursorUtil.getColumnIndexOrThrow(_cursor, "adRequestConfiguration");
			// The list is sized from the row count, and an empty result returns an empty list, not
			// null.
			List<PlacementViewEntity> _result = new ArrayList<PlacementViewEntity>(_cursor.getCount());

			while(_cursor.moveToNext()) {
				// Nullable text columns become null when the column is NULL, and the converter
				// also receives null when the configuration column is NULL.
				PlacementViewEntity _item = new PlacementViewEntity(_cursor.getLong(_cursorIndexOfId), _cursor.isNull(_cursorIndexOfAdUnitId) ? null : _cursor.getString(_cursorIndexOfAdUnitId), _cursor.isNull(_cursorIndexOfPlacementId) ? null : _cursor.getString(_cursorIndexOfPlacementId), _cursor.getDouble(_cursorIndexOfViewCount), _cursor.getLong(_cursorIndexOfLastViewTime), this.dao.converter.toAdRequestConfiguration(_cursor.isNull(_cursorIndexOfAdRequestConfiguration) ? null : _cursor.getString(_cursorIndexOfAdRequestConfiguration)));
				_result.add(_item);
			}

			return _result;
		} finally {
			_cursor.close();
			this.query.release();
		}
	}
}
