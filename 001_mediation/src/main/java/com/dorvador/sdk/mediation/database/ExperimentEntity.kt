/*
 * Room table row for one experiment value tied to a placement and its end time.
 */
package com.dorvador.sdk.mediation.database

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id of 0 lets Room generate the key on insert, and the value may be null.
 */
@Keep
@Entity(tableName = "experiment")
data class ExperimentEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "placement") val placement: String,
    @ColumnInfo(name = "experiment_id") val experimentId: String,
    @ColumnInfo(name = "value") val value: String? = null,
    @ColumnInfo(name = "experiment_end_timestamp") val experimentEndTimeStamp: Long
)
