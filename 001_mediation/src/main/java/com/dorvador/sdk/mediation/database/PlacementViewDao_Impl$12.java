/*
 * Reads the single integer that an EXISTS query returns and turns it into a Boolean.
 */
package com.dorvador.sdk.mediation.database;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

class PlacementViewDao_Impl$12 implements Callable<Boolean> {
	public final RoomSQLiteQuery query;
	public final PlacementViewDao_Impl dao;

	public PlacementViewDao_Impl$12(PlacementViewDao_Impl dao, RoomSQLiteQuery query) {
		this.dao = dao;
		this.query = query;
	}

	public Boolean call() throws Exception {
		Cursor _cursor = DBUtil.query(this.dao.database, this.query, false, (CancellationSignal)null);

		try {
			Boolean _result;
			Boolean _value;
			// No row gives null, a NULL column gives null, and any non-zero integer gives true, so
			// EXISTS returning 1 gives true and 0 gives false.
			if (_cursor.moveToFirst()) {
				Integer _tmp;
				if (_cursor.isNull(0)) {
					_tmp = null;
				} else {
					_tmp = _cursor.getInt(0);
				}

				Integer _tmp_1 = _tmp;
				if (_tmp_1 == null) {
					_result = null;
				} else {
					_value = _tmp_1 != 0;
					_result = _value;
				}
			} else {
				_value = null;
				_result = _value;
			}

			_value = _result;
			return _value;
		} finally {
			// The cursor and the pooled query are freed whether or not reading succeeded.
			_cursor.close();
			this.query.release();
		}
	}
}
