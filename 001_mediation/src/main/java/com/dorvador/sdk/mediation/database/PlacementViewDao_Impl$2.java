/*
 * Holds the reusable UPDATE that adds 1 to view_count for rows matching a placement id and an ad
 * unit id, bound in that placeholder order.
 */
package com.dorvador.sdk.mediation.database;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class PlacementViewDao_Impl$2 extends SharedSQLiteStatement {
	public PlacementViewDao_Impl$2( RoomDatabase database) {
		super(database);
	}

	public String createQuery() {
		String _query = "UPDATE adunit_vc SET view_count = view_count + 1 WHERE placement_id = ? AND adunit_id = ?";
		return _query;
	}
}
