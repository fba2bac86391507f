/*
 * Room queries that store, look up and delete experiment values by placement and experiment id.
 */
package com.dorvador.sdk.mediation.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface ExperimentDao {

    @Insert
    suspend fun insert(experiment: ExperimentEntity)

    /**
     * Only unexpired rows match, because the comparison is strict; with an end timestamp of 1000
     * and a current time of 1000 the query yields null.
     */
    @Query("SELECT value FROM experiment WHERE placement = :placement and experiment_id = :experimentId and experiment_end_timestamp > :currentTimeStamp")
    suspend fun getExperimentValueOrNull(
        placement: String,
        experimentId: String,
        currentTimeStamp: Long
    ): String?

    @Query("SELECT COUNT() FROM experiment WHERE placement = :placement and experiment_id = :experimentId")
    suspend fun isExperimentExists(
        placement: String,
        experimentId: String
    ): Int?

    @Query("DELETE FROM experiment WHERE placement = :placement and experiment_id = :experimentId")
    suspend fun removeExperiment(placement: String, experimentId: String)
}
