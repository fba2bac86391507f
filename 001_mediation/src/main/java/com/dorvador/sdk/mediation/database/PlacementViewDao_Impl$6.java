/*
 * Inserts one PlacementViewEntity through the DAO's insertion adapter inside a transaction and
 * returns the row id that SQLite reports for it.
 */
package com.dorvador.sdk.mediation.database;

import java.util.concurrent.Callable;

class PlacementViewDao_Impl$6 implements Callable<Long> {
	public final PlacementViewEntity entity;
	public final PlacementViewDao_Impl dao;

	public PlacementViewDao_Impl$6(PlacementViewDao_Impl dao, PlacementViewEntity entity) {
		this.dao = dao;
		this.entity = entity;
	}

	public Long call() throws Exception {
		this.dao.database.beginTransaction();

		Long _id;
		try {
			_id = (Long)this.dao.insertionAdapter.insertAndReturnId(this.entity);
			this.dao.database.setTransactionSuccessful();
		} finally {
			// Calling endTransaction without setTransactionSuccessful rolls back, so an insert
			// that throws leaves no row behind.
			this.dao.database.endTransaction();
		}

		return _id;
	}
}
