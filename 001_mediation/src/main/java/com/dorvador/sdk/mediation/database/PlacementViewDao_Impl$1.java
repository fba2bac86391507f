/*
 * Binds one PlacementViewEntity into the insert on the adunit_vc table, using the converter of the
 * owning PlacementViewDao_Impl to turn the request configuration into text.
 */
package com.dorvador.sdk.mediation.database;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

class PlacementViewDao_Impl$1 extends EntityInsertionAdapter<PlacementViewEntity> {
	public final PlacementViewDao_Impl dao;

	public PlacementViewDao_Impl$1(PlacementViewDao_Impl dao, RoomDatabase database) {
		super(database);
		this.dao = dao;
	}

	public String createQuery() {
		// INSERT OR ABORT makes a constraint conflict fail the statement with an exception, and
		// nullif(?, 0) sends an id of 0 as NULL.
		return "INSERT OR ABORT INTO `adunit_vc` (`id`,`adunit_id`,`placement_id`,`view_count`,`last_view_time`,`adRequestConfiguration`) VALUES (nullif(?, 0),?,?,?,?,?)";
	}

	/**
	 * Placeholder order follows the column list: id, adunit_id, placement_id, view_count,
	 * last_view_time, then adRequestConfiguration; null strings are bound as SQL NULL.
	 */
	public void bind( SupportSQLiteStatement stmt,  PlacementViewEntity value) {
		stmt.bindLong(1, value.getId());
		if (value.getAdUnitId() == null) {
			stmt.bindNull(2);
		} else {
			stmt.bindString(2, value.getAdUnitId());
		}

		if (value.getPlacementId() == null) {
			stmt.bindNull(3);
		} else {
			stmt.bindString(3, value.getPlacementId());
		}

		stmt.bindDouble(4, value.getViewCount());
		stmt.bindLong(5, value.getLastViewTime());
		String _tmp = this.dao.converter.fromAdRequestConfiguration(value.getAdRequestConfiguration());
		if (_tmp == null) {
			stmt.bindNull(6);
		} else {
			stmt.bindString(6, _tmp);
		}

	}
}
