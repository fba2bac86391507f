/*
 * One stored analytics row: the Event serialized into the event column, its timestamp, and a row
 * id.
 */
package com.dorvador.sdk.mediation.analytics.db

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dorvador.sdk.mediation.analytics.Event

@Entity(tableName = "analytics_events")
@Keep
internal data class PersistedEvent
(

    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,

    @ColumnInfo(name = "event")
    val log: Event,

    @ColumnInfo(name = "timestamp")
    val timestamp: Long,

    )
