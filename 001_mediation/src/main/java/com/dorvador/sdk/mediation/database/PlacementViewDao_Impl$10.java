/*
 * Deletes, in one transaction, every adunit_vc row that matches both a placement id and an ad unit
 * id, using the DAO's shared delete statement, and returns Unit.
 */
package com.dorvador.sdk.mediation.database;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

class PlacementViewDao_Impl$10 implements Callable<Unit> {
	public final String placementId;
	public final String adUnitId;
	public final PlacementViewDao_Impl dao;

	public PlacementViewDao_Impl$10(PlacementViewDao_Impl dao, String placementId, String adUnitId) {
		this.dao = dao;
		this.placementId = placementId;
		this.adUnitId = adUnitId;
	}

	public Unit call() throws Exception {
		// The statement taken with acquire must go back through release in the outer finally so
		// that later calls can reuse it.
		SupportSQLiteStatement _stmt = this.dao.deletePlacementAndAdUnitStatement.acquire();
		int _argIndex = 1;
		// A null id binds NULL, and placement_id = NULL is never true in SQL, so nothing is
		// deleted in that case.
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
				_stmt.executeUpdateDelete();
				this.dao.database.setTransactionSuccessful();
				Unit _unit = Unit.INSTANCE;
				return _unit;
			} finally {
				this.dao.database.endTransaction();
			}
		} finally {
			this.dao.deletePlacementAndAdUnitStatement.release(_stmt);
		}
	}
}
