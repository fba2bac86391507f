/*
 * Adds 1 to view_count of the adunit_vc rows matching a placement id and an ad unit id, in one
 * transaction, and returns Unit.
 */
package com.dorvador.sdk.mediation.database;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

class PlacementViewDao_Impl$7 implements Callable<Unit> {
	public final String placementId;
	public final String adUnitId;
	public final PlacementViewDao_Impl dao;

	public PlacementViewDao_Impl$7(PlacementViewDao_Impl dao, String placementId, String adUnitId) {
		this.dao = dao;
		this.placementId = placementId;
		this.adUnitId = adUnitId;
	}

	public Unit call() throws Exception {
		// acquire hands out the DAO's shared increment statement, and the outer finally gives it
		// back with release.
		SupportSQLiteStatement _stmt = this.dao.incrementViewCountStatement.acquire();
		int _argIndex = 1;
		if (this.placementId == null) {
			_stmt.bindNull(_argIndex);
		} else {
			_stmt.bindString(_argIndex, placementId);
		}

		_argIndex = 2;
		if (this.adUnitId == null) {
			_stmt.bindNull(_argIndex);
		} else {
			_stmt.bindString(_argIndex, adUnitId);
		}

		// the statement is released even when the transaction cannot be started or ended
		try {
			this.dao.database.beginTransaction();

			try {
				// When no row matches, including when either id is null because = NULL never
				// matches, the update changes nothing and raises no error.
				_stmt.executeUpdateDelete();
				this.dao.database.setTransactionSuccessful();
				Unit _unit = Unit.INSTANCE;
				return _unit;
			} finally {
				this.dao.database.endTransaction();
			}
		} finally {
			this.dao.incrementViewCountStatement.release(_stmt);
		}
	}
}
