/*
 * Holds the reusable DELETE that removes the adunit_vc rows matching both a placement id and an ad
 * unit id.
 */
package com.dorvador.sdk.mediation.database;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class PlacementViewDao_Impl$5 extends SharedSQLiteStatement {
	public PlacementViewDao_Impl$5( RoomDatabase database) {
		super(database);
	}

	public String createQuery() {
		String _query = "DELETE FROM adunit_vc WHERE placement_id = ? AND adunit_id = ?";
		return _query;
	}
}
