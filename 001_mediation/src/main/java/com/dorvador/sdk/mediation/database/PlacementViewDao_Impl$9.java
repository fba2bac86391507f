/*
 * Deletes every adunit_vc row for one placement id, whatever its ad unit, in one transaction, and
 * returns Unit.
 */
package com.dorvador.sdk.mediation.database;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

class PlacementViewDao_Impl$9 implements Callable<Unit> {
	public final String placementId;
	public final PlacementViewDao_Impl dao;

	public PlacementViewDao_Impl$9(PlacementViewDao_Impl dao, String placementId) {
		this.dao = dao;
		this.placementId = placementId;
	}

	public Unit call() throws Exception {
		// The statement taken with acquire is held by this call until the outer finally releases
		// it.
		SupportSQLiteStatement _stmt = this.dao.deletePlacementStatement.acquire();
		int _argIndex = 1;
		// A null placement id binds NULL, which matches no row, so the delete then removes
		// nothing.
		if (this.placementId == null) {
			_stmt.bindNull(_argIndex);
		} else {
			_stmt.bindString(_argIndex, placementId);
		}

		// the statement is released even when the transaction cannot be started or ended
		try {
			this.dao.database.beginTransaction();

			try {
				_stmt.executeUpdateDelete();
				this.dao.database.setTransactionSuccessful();
				Unit _unit = Unit.INSTANCE;
				return _unit;
			} finally {
				this.dao.database.endTransaction();
			}
		} finally {
			this.dao.deletePlacementStatement.release(_stmt);
		}
	}
}
