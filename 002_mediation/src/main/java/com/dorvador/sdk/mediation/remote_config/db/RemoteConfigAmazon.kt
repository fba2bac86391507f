package com.dorvador.sdk.mediation.remote_config.db

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.gson.JsonObject

/**
 * Leaving id at 0 lets Room assign a fresh key, so each insert adds a row.
 */
@Keep
@Entity(tableName = RemoteConfigDatabaseContract.RemoteConfigAmazon.TABLE_NAME_AMAZON)
data class RemoteConfigAmazon (
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,

    @ColumnInfo(name = RemoteConfigDatabaseContract.RemoteConfigAmazon.COLUMN_AMAZON_CONFIG)
    val config: JsonObject?,

    @ColumnInfo(name = RemoteConfigDatabaseContract.RemoteConfigAmazon.COLUMN_AMAZON_TIMESTAMP)
    val timestamp: Long
)
