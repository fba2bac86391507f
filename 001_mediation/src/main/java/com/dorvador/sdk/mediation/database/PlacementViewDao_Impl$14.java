/*
 * Turns each row of a SELECT * on adunit_vc into a PlacementViewEntity and keeps cursor order;
 * PlacementViewDao_Impl feeds it a query sorted by view_count descending, so the list starts with
 * the most viewed row.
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

class PlacementViewDao_Impl$14 implements Callable<List<PlacementViewEntity>> {
	public final RoomSQLiteQuery query;
	public final PlacementViewDao_Impl dao;

	public PlacementViewDao_Impl$14(PlacementViewDao_Impl dao, RoomSQLiteQuery query) {
		this.dao = dao;
		this.query = query;
	}

	public List<PlacementViewEntity> call() throws Exception {
		Cursor _cursor = DBUtil.query(this.dao.database, this.query, false, (CancellationSignal)null);

		try {
			// Each column index is looked up by name once, before the loop, so every row can then
			// be read by index; a column absent from the result makes this throw.
			int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
			int _cursorIndexOfAdUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "adunit_id");
			int _cursorIndexOfPlacementId = CursorUtil.getColumnIndexOrThrow(_cursor, "placement_id");
			int _cursorIndexOfViewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "view_count");
			int _cursorIndexOfLastViewTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_view_time");
			int _cursorIndexOfAdRequestConfiguration = CursorUtil.getColumnIndexOrThrow(_cursor, "adRequestConfiguration");
			List<PlacementViewEntity> _result = new ArrayList<PlacementViewEntity>(_cursor.getCount());

			while(_cursor.moveToNext()) {
				// Text columns are null-checked before getString, while id, view_count and
				// last_view_time are read directly; the configuration text, or null, goes through
				// the converter.
				PlacementViewEntity _item = new PlacementViewEntity(_cursor.getLong(_cursorIndexOfId), _cursor.isNull(_cursorIndexOfAdUnitId) ? null : _cursor.getString(_cursorIndexOfAdUnitId), _cursor.isNull(_cursorIndexOfPlacementId) ? null : _cursor.getString(_cursorIndexOfPlacementId), _cursor.getDouble(_cursorIndexOfViewCount), _cursor.getLong(_cursorIndexOfLastViewTime), this.dao.converter.toAdRequestConfiguration(_cursor.isNull(_cursorIndexOfAdRequestConfiguration) ? null : _cursor.getString(_cursorIndexOfAdRequestConfiguration)));
				_result.add(_item);
			}

			return _result;
		} finally {
			// Both the cursor and the pooled RoomSQLiteQuery are freed in finally, so a failing
			// row still returns the query to the pool.
			_cursor.close();
			this.query.release();
		}
	}
}
