/*
 * Holds the reusable UPDATE that overwrites view_count, last_view_time and adRequestConfiguration
 * of matching rows; the two ids are placeholders 4 and 5.
 */
package com.dorvador.sdk.mediation.database;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class PlacementViewDao_Impl$3 extends SharedSQLiteStatement {
	public PlacementViewDao_Impl$3( RoomDatabase database) {
		super(database);
	}

	public String createQuery() {
		String _query = "UPDATE adunit_vc SET view_count = ? , last_view_time = ? , adRequestConfiguration = ? WHERE placement_id = ? AND adunit_id = ?";
		return _query;
	}
}
