/*
 * Room DAO for targeting configs: read the newest row by timestamp, insert rows, and clear the
 * table.
 */
package com.dorvador.sdk.mediation.remote_config.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface RemoteConfigTargetingDao {

    @Query(RemoteConfigDatabaseContract.RemoteConfigTargeting.SELECT_CONFIG_BY_SDK_VERSION)
    suspend fun getConfig(): RemoteConfigTargeting?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(remoteConfig: RemoteConfigTargeting)

    /**
     * Removes every targeting row, unlike deleteAllConfigExcept, which keeps one version.
     */
    @Query(RemoteConfigDatabaseContract.RemoteConfigTargeting.DELETE_ALL_CONFIG)
    suspend fun delete()
}
