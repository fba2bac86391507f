/*
 * Delete task for deleteAllConfigExcept. It borrows the owner's shared delete statement, binds the
 * version to keep, and runs the delete in a transaction.
 */
package com.dorvador.sdk.mediation.remote_config.db;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

class RemoteConfigDao_Impl$4 implements Callable<Unit> {
  public final String sdkVersion;
  public final RemoteConfigDao_Impl owner;

  public RemoteConfigDao_Impl$4(RemoteConfigDao_Impl impl, String sdkVersion) {
    this.owner = impl;
    this.sdkVersion = sdkVersion;
  }

  @Override
  public final Unit call() {
    // acquire hands out the owner's shared statement, so the outer finally must release it or
    // later calls cannot reuse it.
    SupportSQLiteStatement _stmt = this.owner.__preparedStmtOfDeleteAllConfigsExceptCurrentSdkVersion.acquire();
    int argIndex = 1;
    // A null version binds NULL, and in SQL `sdkVersion != NULL` is never true, so that call
    // deletes no rows.
    if (this.sdkVersion == null) {
      _stmt.bindNull(argIndex);
    } else {
      _stmt.bindString(argIndex, this.sdkVersion);
    }

    Unit result;
    try {
      this.owner.__db.beginTransaction();

      try {
        _stmt.executeUpdateDelete();
        this.owner.__db.setTransactionSuccessful();
        result = Unit.INSTANCE;
      } finally {
        this.owner.__db.endTransaction();
      }
    } finally {
      this.owner.__preparedStmtOfDeleteAllConfigsExceptCurrentSdkVersion.release(_stmt);
    }

    return result;
  }
}
