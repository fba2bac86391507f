/*
 * Room DAO for the per-version config table: look up by SDK version, insert with replacement, and
 * purge rows for other versions.
 */
package com.dorvador.sdk.mediation.remote_config.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface RemoteConfigDao {

    @Query(RemoteConfigDatabaseContract.RemoteConfig.SELECT_CONFIG_BY_SDK_VERSION)
    suspend fun getConfig(sdkVersion: String): RemoteConfig?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(remoteConfig: RemoteConfig)

    /**
     * Pass the current version to keep only its row.
     */
    @Query(RemoteConfigDatabaseContract.RemoteConfig.DELETE_ALL_CONFIG_EXCEPT)
    suspend fun deleteAllConfigExcept(sdkVersion: String)
}
