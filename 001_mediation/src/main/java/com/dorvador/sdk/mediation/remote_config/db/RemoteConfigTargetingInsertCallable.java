/*
 * Writes one RemoteConfigTargeting through the DAO's insertion adapter inside a transaction and
 * returns Unit to complete the suspending insert.
 */
package com.dorvador.sdk.mediation.remote_config.db;

import java.util.concurrent.Callable;

import kotlin.Unit;

class RemoteConfigTargetingInsertCallable implements Callable<Unit> {
  public final RemoteConfigTargeting remoteConfig;

  public final RemoteConfigTargetingDao_Impl dao;

  RemoteConfigTargetingInsertCallable(RemoteConfigTargetingDao_Impl dao, RemoteConfigTargeting remoteConfig) {
    this.dao = dao;
    this.remoteConfig = remoteConfig;
  }

  @Override
  public Unit call() throws Exception {
    dao.__db.beginTransaction();
    try {
      dao.__insertionAdapterOfRemoteConfigTargeting.insert(remoteConfig);
      // The success mark comes only after insert returns, so if insert throws, endTransaction
      // rolls the row back.
      dao.__db.setTransactionSuccessful();
      return Unit.INSTANCE;
    } finally {
      dao.__db.endTransaction();
    }
  }
}
