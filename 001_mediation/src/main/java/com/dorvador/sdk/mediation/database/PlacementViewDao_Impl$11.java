/*
 * Runs a prepared query and collects the first column of each result row as a string, keeping SQL
 * NULL as null; PlacementViewDao_Impl uses it to list adunit_id values.
 */
package com.dorvador.sdk.mediation.database;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

class PlacementViewDao_Impl$11 implements Callable<List<String>> {
	public final RoomSQLiteQuery query;
	public final PlacementViewDao_Impl dao;

	public PlacementViewDao_Impl$11(PlacementViewDao_Impl dao, RoomSQLiteQuery query) {
		this.dao = dao;
		this.query = query;
	}

	public List<String> call() throws Exception {
		Cursor _cursor = DBUtil.query(this.dao.database, this.query, false, (CancellationSignal)null);

		try {
			List<String> _result = new ArrayList<String>(_cursor.getCount());

			while(_cursor.moveToNext()) {
				String _item;
				if (_cursor.isNull(0)) {
					_item = null;
				} else {
					_item = _cursor.getString(0);
				}

				_result.add(_item);
			}

			return _result;
		} finally {
			// The cursor is closed and the pooled query released even when reading throws, so the
			// query object is returned exactly once per call.
			_cursor.close();
			this.query.release();
		}
	}
}
