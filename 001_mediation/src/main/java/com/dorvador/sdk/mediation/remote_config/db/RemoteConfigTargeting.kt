/*
 * Room entity for targeting configs; leaving id at 0 lets Room assign a new id, so each insert
 * adds a row, and the DAO reads the newest one by timestamp.
 */
package com.dorvador.sdk.mediation.remote_config.db

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.JsonObject

@Keep
@Entity(tableName = RemoteConfigDatabaseContract.RemoteConfigTargeting.TABLE_NAME)
data class RemoteConfigTargeting (

    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    @ColumnInfo(RemoteConfigDatabaseContract.RemoteConfigTargeting.COLUMN_CONFIG)
    val config: JsonObject?,

    @ColumnInfo(RemoteConfigDatabaseContract.RemoteConfigTargeting.COLUMN_TIMESTAMP)
    val timestamp: Long
)
