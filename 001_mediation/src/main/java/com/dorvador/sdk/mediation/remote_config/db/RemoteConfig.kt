/*
 * Room entity keeping one fetched remote configuration per SDK version string, with its JSON body
 * stored as text alongside timing and retry settings.
 */
package com.dorvador.sdk.mediation.remote_config.db

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.JsonObject

/**
 * sdkVersion is the primary key, so a later insert for the same version replaces the stored row
 * under the DAO's REPLACE strategy.
 */
@Keep
@Entity(tableName = RemoteConfigDatabaseContract.RemoteConfig.TABLE_NAME)
data class RemoteConfig (

    @PrimaryKey
    val sdkVersion: String,

    @ColumnInfo(RemoteConfigDatabaseContract.RemoteConfig.COLUMN_CONFIG)
    val config: JsonObject?,

    @ColumnInfo(RemoteConfigDatabaseContract.RemoteConfig.COLUMN_TIMESTAMP)
    val timestamp: Long,

    @ColumnInfo(RemoteConfigDatabaseContract.RemoteConfig.COLUMN_REFRESH_TIME)
    val refreshTime: Int?,

    @ColumnInfo(RemoteConfigDatabaseContract.RemoteConfig.COLUMN_MAX_FETCH_RETRY)
    val maxFetchRetry: Int?,

    @ColumnInfo(RemoteConfigDatabaseContract.RemoteConfig.COLUMN_UPDATED_AT)
    val updatedAt: Long?
)
