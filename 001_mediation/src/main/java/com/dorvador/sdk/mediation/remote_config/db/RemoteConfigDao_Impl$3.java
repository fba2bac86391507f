/*
 * Insert task that CoroutinesRoom runs for RemoteConfigDao_Impl.insert. It writes one config
 * through the owner's insertion adapter inside a transaction.
 */
package com.dorvador.sdk.mediation.remote_config.db;

import java.util.concurrent.Callable;

import kotlin.Unit;

class RemoteConfigDao_Impl$3 implements Callable<Unit> {
  public final RemoteConfig config;
  public final RemoteConfigDao_Impl owner;

  public RemoteConfigDao_Impl$3(RemoteConfigDao_Impl impl, RemoteConfig config) {
    this.owner = impl;
    this.config = config;
  }

  @Override
  public final Unit call() {
    this.owner.__db.beginTransaction();

    Unit result;
    try {
      this.owner.__insertionAdapterOfRemoteConfig.insert(this.config);
      this.owner.__db.setTransactionSuccessful();
      result = Unit.INSTANCE;
    } finally {
      this.owner.__db.endTransaction();
    }

    return result;
  }
}
