/*
 * Holds the reusable DELETE that removes every adunit_vc row for one placement id, which is bound
 * as placeholder 1.
 */
package com.dorvador.sdk.mediation.database;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class PlacementViewDao_Impl$4 extends SharedSQLiteStatement {
	public PlacementViewDao_Impl$4( RoomDatabase database) {
		super(database);
	}

	public String createQuery() {
		String _query = "DELETE FROM adunit_vc WHERE placement_id = ?";
		return _query;
	}
}
