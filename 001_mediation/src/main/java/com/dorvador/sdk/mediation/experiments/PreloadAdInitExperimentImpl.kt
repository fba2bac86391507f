/*
 * Tracks how often each placement and ad unit pair is viewed in a shared Room table, where counts
 * decay over time, and reads back the most viewed rows for preloading. View tracking and the
 * public read act only when the passed Experiment is enabled. Reads parse the experiment's JSON
 * value into PreloadAdInitExperimentValue and return null during a cool-down window kept in
 * preferences. The DAO is built lazily from one process-wide database, and when it is null the
 * database work is skipped.
 */
package com.dorvador.sdk.mediation.experiments

import android.content.Context
import androidx.annotation.Keep
import androidx.room.Room
import com.dorvador.sdk.mediation.AdCacheMap
import com.dorvador.sdk.mediation.AdRequestConfiguration
import com.dorvador.sdk.mediation.Experiment
import com.dorvador.sdk.mediation.PreferenceStore
import com.dorvador.sdk.mediation.PreferenceStoreImpl
import com.dorvador.sdk.mediation.database.AdsSterDatabase
import com.dorvador.sdk.mediation.database.PlacementViewDao
import com.dorvador.sdk.mediation.database.PlacementViewEntity
import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.math.exp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PreloadAdInitExperimentImpl(private val context: Context) : PreloadAdInitExperiment {
    companion object

    @Keep
    data class PreloadAdInitExperimentValue(
        val limit: Int,
        val adapters: String,
        val coolDownPeriodInMinutes: Long
    )

    private val placementViewDao: PlacementViewDao? by lazy {
        /**
         * Locking on AdsSterDatabase means concurrent first uses build the database only once.
         * fallbackToDestructiveMigration drops stored counts instead of failing when the schema
         * version changes.
         */
        val db = synchronized(AdsSterDatabase) {
            if (AdsSterDatabase.db == null) {
                AdsSterDatabase.db = Room.databaseBuilder(
                    context.applicationContext,
                    AdsSterDatabase::class.java,
                    "adsSter_db"
                ).fallbackToDestructiveMigration().build()
            }
            AdsSterDatabase.db
        }
        db?.placementViewDao()
    }

    private val preferenceStore: PreferenceStore by lazy {
        PreferenceStoreImpl(context)
    }
    private val gson: Gson by lazy { Gson() }

    override suspend fun incrementViewCount(
        map: AdCacheMap,
        experiment: Experiment,
        configuration: AdRequestConfiguration
    ) {
        if (experiment.isEnabled.not()) return

        withContext(Dispatchers.IO) {
            // With no DAO the view is not recorded and the call returns quietly.
            val placementViewDao = this@PreloadAdInitExperimentImpl.placementViewDao ?: return@withContext
            val current = Calendar.getInstance().timeInMillis
            val placement = placementViewDao.getPlacementAndAdUnit(map.placementId, map.adUnitId).firstOrNull()
            if (placement == null) {
                // The first view of a pair starts at a count of 1.0, with nothing to decay.
                placementViewDao.insert(PlacementViewEntity(adUnitId = map.adUnitId, placementId = map.placementId, viewCount = 1.0, lastViewTime = current, mediator = configuration))
                return@withContext
            }
            var updatedViewCount = placement.viewCount

            // Decay the stored count by the decay periods elapsed since the last view, then count this view
            updatedViewCount /= exp((current / (experiment.decayRateInDays * 86400000))
                    - (placement.lastViewTime / (experiment.decayRateInDays * 86400000)))
            // Example: a stored count of 10.0 whose two time quotients differ by 2 is divided by
            // e^2, about 7.39, giving about 1.35. This view then raises it to about 2.35.
            updatedViewCount++
            placementViewDao.updateViewCount(
                placementId = map.placementId,
                adUnitId = map.adUnitId,
                viewCount = updatedViewCount,
                lastViewTime = current,
                mediator = configuration
            )
        }
    }

    override suspend fun getTopAdUnitIdsGroupedByPlacement(experiment: Experiment): Map<String, MutableList<PlacementViewEntity>>? {
        if (experiment.isEnabled.not()) return null

        return withContext(Dispatchers.IO) {
            val value = try {
                // A malformed value or a null result makes the whole read return null instead of
                // throwing.
                gson.fromJson(experiment.value, PreloadAdInitExperimentValue::class.java)
            } catch (e: JsonParseException) {
                null
            } ?: return@withContext null
            val isCoolingDown = isCoolingDown(value.coolDownPeriodInMinutes)
            if (isCoolingDown) return@withContext null

            // If the DAO is null, the result is an empty map, not null.
            val placements: List<PlacementViewEntity>? = placementViewDao?.getTopAdUnitIdsGroupedByPlacement(value.limit)
            val groupedMap: MutableMap<String, MutableList<PlacementViewEntity>> = mutableMapOf()
            // Rows are grouped under their placementId, and each list keeps the order the DAO
            // returned.
            placements?.forEach {
                if (groupedMap.containsKey(it.placementId)) {
                    groupedMap[it.placementId]?.add(it)
                } else {
                    groupedMap.put(it.placementId, mutableListOf(it))
                }
            }
            return@withContext groupedMap
        }
    }

    private suspend fun getTopViewedPlacements(experiment: Experiment): List<String>? {
        return withContext(Dispatchers.IO) {
            // Uses the same cool-down key as the public read, but does not check isEnabled or
            // catch JsonParseException.
            val value = gson.fromJson(experiment.value, PreloadAdInitExperimentValue::class.java)
            val isCoolingDown = isCoolingDown(value.coolDownPeriodInMinutes)
            if (isCoolingDown) return@withContext null
            return@withContext placementViewDao?.getTopPlacements(value.limit)
        }
    }

    /**
     * The first call stores a deadline of now plus the given minutes and returns false. Later
     * calls return true until that deadline passes and ignore their own minutes argument. A stored
     * 0 means no deadline. The deadline stays stored once passed, so every later call returns
     * false. Example: a first call at time T with 30 minutes makes calls up to T plus 1,800,000 ms
     * report cooling down.
     */
    private fun isCoolingDown(minutes: Long): Boolean {
        var coolDownInMillis = preferenceStore.getLong("perloadAdExperimentCoolDownPeriod")
        if (coolDownInMillis == 0L) {
            preferenceStore.putLong(
                "perloadAdExperimentCoolDownPeriod",
                System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(minutes)
            )
            return false
        }
        return System.currentTimeMillis() <= coolDownInMillis
    }

    override suspend fun deletePlacement(placementId: String) {
        // Runs on the caller's dispatcher, not Dispatchers.IO, and does nothing when the DAO is
        // null.
        placementViewDao?.deletePlacement(placementId)
    }
}
