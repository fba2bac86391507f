/*
 * Reads, stores and clears Amazon remote-config rows through suspend calls that coroutines invoke.
 */
package com.dorvador.sdk.mediation.remote_config.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface RemoteConfigAmazonDao {
    /**
     * Returns only the row with the largest timestamp, or null when the table is empty; older rows
     * stay until delete.
     */
    @Query("SELECT * FROM ${RemoteConfigDatabaseContract.RemoteConfigAmazon.TABLE_NAME_AMAZON} ORDER BY ${RemoteConfigDatabaseContract.RemoteConfigAmazon.COLUMN_AMAZON_TIMESTAMP} DESC LIMIT 1")
    suspend fun getConfig(): RemoteConfigAmazon?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(remoteConfig: RemoteConfigAmazon)


    /**
     * Removes every row, not just the latest.
     */
    @Query("DELETE FROM ${RemoteConfigDatabaseContract.RemoteConfigAmazon.TABLE_NAME_AMAZON}")
    suspend fun delete()

}
