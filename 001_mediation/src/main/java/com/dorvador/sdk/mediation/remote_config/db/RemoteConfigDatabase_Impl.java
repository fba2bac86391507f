/*
 * Defines the Room database holding the remote_config and remote_config_targeting tables at schema
 * version 19. RoomOpenHelper calls createAllTables when the file is first created,
 * onValidateSchema to compare the tables on disk with the expected layout, and onOpen once the
 * database is usable. The class also provides an invalidation tracker over both tables and a
 * method that empties them. Both DAOs are built lazily under the instance lock, so all callers
 * share one DAO of each kind.
 */
package com.dorvador.sdk.mediation.remote_config.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RemoteConfigDatabase_Impl extends RemoteConfigDatabase {
  /**
   * Written under the instance lock but read without it, and volatile makes a fully built DAO
   * visible to other threads.
   */
  private volatile RemoteConfigDao _remoteConfigDao;

  private volatile RemoteConfigTargetingDao _remoteConfigTargetingDao;

  @NonNull
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The first string passed after the delegate equals the hash that createAllTables writes into
    // room_master_table. RoomOpenHelper checks these values against the stored one when opening an
    // existing file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(19) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // sdkVersion is the primary key, so the adapter's INSERT OR REPLACE keeps one row per SDK
        // version. remote_config_targeting instead gets an autoincrement id for each row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `remote_config` (`sdkVersion` TEXT NOT NULL, `config` TEXT, `timestamp` INTEGER NOT NULL, `refreshTime` INTEGER, `maxFetchRetry` INTEGER, `updatedAt` INTEGER, PRIMARY KEY(`sdkVersion`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `remote_config_targeting` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `config` TEXT, `timestamp` INTEGER NOT NULL)");
        // INSERT OR REPLACE on the fixed id 42 overwrites the single row instead of adding a
        // second one.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '976cb28d49c88d205383d17194e773da')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Drops both data tables but keeps room_master_table, then notifies each registered
        // callback of the destructive migration.
        db.execSQL("DROP TABLE IF EXISTS `remote_config`");
        db.execSQL("DROP TABLE IF EXISTS `remote_config_targeting`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The database is stored and the invalidation tracker is initialised before user callbacks
        // run, so callbacks see both ready.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Builds the expected layout of remote_config and compares it with what TableInfo.read
        // finds on disk. A mismatch returns a failed result that names the table and shows both
        // layouts, and the targeting table is not checked.
        final HashMap<String, TableInfo.Column> _columnsRemoteConfig = new HashMap<String, TableInfo.Column>(6);
        // Column arguments are the name, the SQL type, a not-null flag, the primary key position
        // (1 for the key, 0 otherwise) and the default value. sdkVersion and timestamp are the
        // only non-null columns.
        _columnsRemoteConfig.put("sdkVersion", new TableInfo.Column("sdkVersion", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRemoteConfig.put("config", new TableInfo.Column("config", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRemoteConfig.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRemoteConfig.put("refreshTime", new TableInfo.Column("refreshTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRemoteConfig.put("maxFetchRetry", new TableInfo.Column("maxFetchRetry", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRemoteConfig.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRemoteConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRemoteConfig = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRemoteConfig = new TableInfo("remote_config", _columnsRemoteConfig, _foreignKeysRemoteConfig, _indicesRemoteConfig);
        final TableInfo _existingRemoteConfig = TableInfo.read(db, "remote_config");
        if (!_infoRemoteConfig.equals(_existingRemoteConfig)) {
          return new RoomOpenHelper.ValidationResult(false, "remote_config(com.dorvador.sdk.mediation.remote_config.db.RemoteConfig).\n"
                  + " Expected:\n" + _infoRemoteConfig + "\n"
                  + " Found:\n" + _existingRemoteConfig);
        }
        // Same check for remote_config_targeting, where id is the primary key and timestamp is the
        // only other non-null column.
        final HashMap<String, TableInfo.Column> _columnsRemoteConfigTargeting = new HashMap<String, TableInfo.Column>(3);
        _columnsRemoteConfigTargeting.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRemoteConfigTargeting.put("config", new TableInfo.Column("config", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRemoteConfigTargeting.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRemoteConfigTargeting = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRemoteConfigTargeting = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRemoteConfigTargeting = new TableInfo("remote_config_targeting", _columnsRemoteConfigTargeting, _foreignKeysRemoteConfigTargeting, _indicesRemoteConfigTargeting);
        final TableInfo _existingRemoteConfigTargeting = TableInfo.read(db, "remote_config_targeting");
        if (!_infoRemoteConfigTargeting.equals(_existingRemoteConfigTargeting)) {
          return new RoomOpenHelper.ValidationResult(false, "remote_config_targeting(com.dorvador.sdk.mediation.remote_config.db.RemoteConfigTargeting).\n"
                  + " Expected:\n" + _infoRemoteConfigTargeting + "\n"
                  + " Found:\n" + _existingRemoteConfigTargeting);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "976cb28d49c88d205383d17194e773da", "ff9709afd83b3b3b80d67a05e15d9722");
    // The helper is built from the configuration's context, file name and factory, with the
    // RoomOpenHelper above as its callback.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @NonNull
  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so the tracker watches only the two named
    // tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "remote_config","remote_config_targeting");
  }

  @Override
  public void clearAllTables() {
    // Checks that the caller is off the main thread, since the deletes, checkpoint and VACUUM
    // below are blocking disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `remote_config`");
      _db.execSQL("DELETE FROM `remote_config_targeting`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint moves the changes into the main file, then VACUUM shrinks it. SQLite
      // rejects VACUUM inside a transaction, so it is skipped while the caller is still inside an
      // outer one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each DAO maps to an empty list because neither needs type converters supplied from outside.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(RemoteConfigDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(RemoteConfigTargetingDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs or auto-migrations are declared, so both methods return empty
    // collections.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public RemoteConfigDao remoteConfigDao() {
    // Double-checked lazy creation. The unlocked read serves the common case, and the second null
    // check under the lock stops two threads from each building a DAO.
    if (_remoteConfigDao != null) {
      return _remoteConfigDao;
    } else {
      synchronized(this) {
        if(_remoteConfigDao == null) {
          _remoteConfigDao = new RemoteConfigDao_Impl(this);
        }
        return _remoteConfigDao;
      }
    }
  }

  @Override
  public RemoteConfigTargetingDao remoteConfigTargetingDao() {
    // Same lazy pattern for the targeting DAO, sharing the instance lock with remoteConfigDao.
    if (_remoteConfigTargetingDao != null) {
      return _remoteConfigTargetingDao;
    } else {
      synchronized(this) {
        if(_remoteConfigTargetingDao == null) {
          _remoteConfigTargetingDao = new RemoteConfigTargetingDao_Impl(this);
        }
        return _remoteConfigTargetingDao;
      }
    }
  }
}
