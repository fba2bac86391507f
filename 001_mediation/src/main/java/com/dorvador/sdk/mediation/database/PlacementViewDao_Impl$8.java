/*
 * Overwrites view_count, last_view_time and the stored request configuration of the adunit_vc rows
 * matching a placement id and an ad unit id, inside one transaction.
 */
package com.dorvador.sdk.mediation.database;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.dorvador.sdk.mediation.AdRequestConfiguration;

import java.util.concurrent.Callable;

import kotlin.Unit;

class PlacementViewDao_Impl$8 implements Callable<Unit> {
	public final double viewCount;
	public final long lastViewTime;
	public final AdRequestConfiguration adRequestConfiguration;
	public final String placementId;
	public final String adUnitId;
	public final PlacementViewDao_Impl dao;

	/**
	 * This constructor takes its arguments in a different order from
	 * PlacementViewDao_Impl.updateViewCount, with the two ids last here; swapping the two String
	 * arguments would still compile but would target other rows.
	 */
	public PlacementViewDao_Impl$8(PlacementViewDao_Impl dao, double viewCount, long lastViewTime, AdRequestConfiguration adRequestConfiguration, String placementId, String adUnitId) {
		this.dao = dao;
		this.viewCount = viewCount;
		this.lastViewTime = lastViewTime;
		this.adRequestConfiguration = adRequestConfiguration;
		this.placementId = placementId;
		this.adUnitId = adUnitId;
	}

	public Unit call() throws Exception {
		SupportSQLiteStatement _stmt = this.dao.updateViewCountStatement.acquire();
		int _argIndex = 1;
		// Bind indexes 1 to 5 follow the placeholders in the update text: view_count,
		// last_view_time, configuration, then the two ids in the WHERE clause.
		_stmt.bindDouble(_argIndex, viewCount);
		_argIndex = 2;
		_stmt.bindLong(_argIndex, lastViewTime);
		_argIndex = 3;
		// The configuration is stored as the converter's text, and a null result sets the column
		// to NULL.
		String _tmp = this.dao.converter.fromAdRequestConfiguration(adRequestConfiguration);
		if (_tmp == null) {
			_stmt.bindNull(_argIndex);
		} else {
			_stmt.bindString(_argIndex, _tmp);
		}

		_argIndex = 4;
		if (this.placementId == null) {
			_stmt.bindNull(_argIndex);
		} else {
			_stmt.bindString(_argIndex, placementId);
		}

		_argIndex = 5;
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
			this.dao.updateViewCountStatement.release(_stmt);
		}
	}
}
