/*
 * Deletes every row of remote_config_targeting inside a transaction, borrowing the DAO's shared
 * delete statement and giving it back afterwards.
 */
package com.dorvador.sdk.mediation.remote_config.db;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

class RemoteConfigTargetingDeleteCallable implements Callable<Unit> {
  public final RemoteConfigTargetingDao_Impl dao;

  RemoteConfigTargetingDeleteCallable(RemoteConfigTargetingDao_Impl dao) {
    this.dao = dao;
  }

  @Override
  public Unit call() throws Exception {
    final SupportSQLiteStatement _stmt = dao.__preparedStmtOfDelete.acquire();
    try {
      dao.__db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        // Without this mark, endTransaction rolls the delete back.
        dao.__db.setTransactionSuccessful();
        return Unit.INSTANCE;
      } finally {
        dao.__db.endTransaction();
      }
    } finally {
      // Releasing the statement in the outer finally returns it even when the transaction throws,
      // so later deletes can reuse it.
      dao.__preparedStmtOfDelete.release(_stmt);
    }
  }
}
