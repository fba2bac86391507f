/*
 * Access to analytics_events: insert a row, read up to limit rows, delete rows by id and count the
 * rows left.
 */
package com.dorvador.sdk.mediation.analytics.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
internal interface PersistedEventDao {
    @Insert
    suspend fun insert(event: PersistedEvent)

    @Query("SELECT * FROM analytics_events limit :limit")
    suspend fun getFirst(limit: Int): List<PersistedEvent>

    /**
     * Each id in the set becomes one bind argument; ids not in the table are skipped without
     * error.
     */
    @Query("DELETE FROM analytics_events where id IN (:ids)")
    suspend fun removeIds(ids: Set<Long>)

    @Query("SELECT COUNT() FROM analytics_events")
    suspend fun getCount(): Int
}
