/*
 * Keeps a decaying view count per placement and ad unit, and while the experiment is enabled
 * reports the most-viewed ones. incrementViewCount inserts or updates one DAO row per view. Both
 * getters parse experiment.value into PreloadAdInitExperimentValue, check a cooldown kept in
 * preferences, then query the DAO with its limit. The cooldown timestamp is shared state: the
 * first getter call while it is unset stores an expiry and still returns results, and later calls
 * return null until that time passes.
 */
package com.dorvador.sdk.mediation.experiments

import android.content.Context
import androidx.annotation.Keep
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

internal class PreloadAdInitExperimentImpl constructor(private val context: Context) :
    PreloadAdInitExperiment {


    /**
     * Null when the database instance is unavailable; every use below then does nothing or yields
     * null.
     */
    private val placementViewDao: PlacementViewDao? by lazy {
        AdsSterDatabase.getInstance(context)?.placementViewDao()
    }

    private val preferenceStore : PreferenceStore by lazy {
        PreferenceStoreImpl(context)
    }
    private val gson: Gson by lazy {
        Gson()
    }

    @Keep
    data class PreloadAdInitExperimentValue(
        val limit: Int,
        val adapters: String,
        val coolDownPeriodInMinutes: Long
    )

  /**
   * Counts whole decay periods since the epoch, using integer division; with decayRateInDays 1 the
   * period is 86,400,000 ms, so 172,800,000 gives 2.
   */
  private fun getDecayRateTime(timeStampInMills : Long, experiment: Experiment) : Long {

    return timeStampInMills / (experiment.decayRateInDays * 24L * 60 * 60 * 1000)
  }

  private  fun isExperimentUnderCoolDownPeriod(coolDownPeriodInMinutes: Long): Boolean {

    // check we're in coolDown period or not
    val coolDownPeriod = preferenceStore.getLong("perloadAdExperimentCoolDownPeriod")

    // A stored 0 is treated as no cooldown started yet.
    return if (coolDownPeriod == 0L) {

      val now = System.currentTimeMillis()
      preferenceStore.putLong(
        "perloadAdExperimentCoolDownPeriod",
        now + TimeUnit.MINUTES.toMillis(coolDownPeriodInMinutes)
      )

      // The call that starts the window is not itself blocked.
      false
    } else {

      val now = System.currentTimeMillis()
      // The expiry millisecond itself still counts as cooldown.
      now <= coolDownPeriod
    }
  }

  override suspend fun incrementViewCount(
        cacheMap: AdCacheMap,
        experiment: Experiment,
        requestConfig: AdRequestConfiguration
    ) {
      if (!experiment.isEnabled) return

      return withContext(Dispatchers.IO) {
          // Without a database the view is silently not recorded.
          val placementViewDao = placementViewDao ?: return@withContext
          val now = Calendar.getInstance().timeInMillis
          val placementId = cacheMap.placementId
          val adUnitId = cacheMap.adUnitId
          // Only the first matching row is used.
          val placementViewEntity: PlacementViewEntity? =
              placementViewDao.getPlacementAndAdUnit(placementId, adUnitId).firstOrNull()

          if(placementViewEntity==null) {
            // Create a new PlacementViewEntity and insert it into the database
            val newPlacementView = PlacementViewEntity(
              placementId = placementId,
              adUnitId = adUnitId,
              viewCount = 1.0,
              lastViewTime = now,
              adRequestConfiguration = requestConfig
            )
            placementViewDao.insert(newPlacementView)
          } else {

            // Older views fade by e per elapsed period. With viewCount 3.0 last seen in period 5
            // and now in period 7, the result is 1 + 3/e² ≈ 1.41. In the same period it is 1 + 3 =
            // 4.
            val newViewCount  = 1 + placementViewEntity.viewCount / exp((getDecayRateTime(now, experiment) - getDecayRateTime(placementViewEntity.lastViewTime, experiment)).toDouble())
            placementViewDao.updateViewCount(placementId, adUnitId, newViewCount, now,requestConfig)
          }
      }
    }

  override suspend fun getTopAdUnitIdsGroupedByPlacement(experiment: Experiment): Map<String, List<PlacementViewEntity>>? {
    if (!experiment.isEnabled) return null

    return withContext(Dispatchers.IO) {
      // A malformed value gives null here, and the elvis also catches a null result from fromJson,
      // so both end the call with null.
      val value = try {
        gson.fromJson(experiment.value, PreloadAdInitExperimentValue::class.java)
      } catch (e: JsonParseException) {
        null
      } ?: return@withContext null

      // Parsing comes first, so an unparsable value never starts the cooldown.
      if(isExperimentUnderCoolDownPeriod(value.coolDownPeriodInMinutes)) return@withContext null
      val placementViewDao = placementViewDao?.getTopAdUnitIdsGroupedByPlacement(value.limit)
      val result = mutableMapOf<String, MutableList<PlacementViewEntity>>()
      // mutableMapOf keeps insertion order, so placements appear in the order the DAO first
      // returns them. A null DAO gives an empty map, not null.
      placementViewDao?.forEach { placementViewEntity ->
        val placementId = placementViewEntity.placementId
        if (result.containsKey(placementId)) {
          result[placementId]?.add(placementViewEntity)
        } else {
          result[placementId] = mutableListOf(placementViewEntity)
        }
      }
      return@withContext result
    }
  }
    override suspend fun getTopViewedPlacements(experiment: Experiment): List<String>? {
        if (!experiment.isEnabled) return null
        return withContext(Dispatchers.IO) {
            val value = try {
                gson.fromJson(experiment.value, PreloadAdInitExperimentValue::class.java)
            } catch (e: JsonParseException) {
                null
            } ?: return@withContext null

            if(isExperimentUnderCoolDownPeriod(value.coolDownPeriodInMinutes)) return@withContext null

            // Null when the database is unavailable.
            return@withContext placementViewDao?.getTopPlacements(value.limit)
        }
    }



    /**
     * Unlike the getters, removal ignores whether the experiment is enabled.
     */
    override suspend fun removePlacement(placementId : String) {
         placementViewDao?.deletePlacement(placementId)
    }

    override suspend fun removePlacementAndAdUnit(placementId : String,adUnitId: String) {
      placementViewDao?.deletePlacementAndAdUnit(placementId, adUnitId)
    }


    companion object {
        const val PRELOAD_AD_INIT_EXPERIMENT_ID = "preloadAdOnInitExperiment"
    }
}
