/*
 * Gives each ad unit one request strategy, parallel or sequential, for each enabled experiment,
 * and keeps it in a shared Room table until it expires. The first call draws the strategy at
 * random, using a weight, and stores it. Later calls return the stored value. Once the stored
 * value has expired, the call removes the row and returns null.
 */
package com.dorvador.sdk.mediation.experiments

import android.content.Context
import androidx.room.Room
import com.dorvador.sdk.mediation.Experiment
import com.dorvador.sdk.mediation.database.AdsSterDatabase
import com.dorvador.sdk.mediation.database.ExperimentDao
import com.dorvador.sdk.mediation.database.ExperimentEntity
import java.util.concurrent.TimeUnit
import kotlin.text.toFloatOrNull

class AdRequestFlowExperiment(private val context: Context) :
    ExperimentManager {

    /**
     * Locks on the companion so concurrent instances build the shared database at most once and
     * reuse it; the DAO stays null if no database is set.
     */
    private val experimentDao: ExperimentDao? by lazy {
        val database = synchronized(AdsSterDatabase.Companion) {
            if (AdsSterDatabase.db == null) {
                AdsSterDatabase.db = Room.databaseBuilder(
                    context.applicationContext,
                    AdsSterDatabase::class.java,
                    "adsSter_db"
                ).fallbackToDestructiveMigration().build()
            }
            AdsSterDatabase.db
        }
        database?.experimentDao()
    }

    override suspend fun getExperiment(
        adUnitId: String,
        experimentParam: Experiment
    ): String? {
        if (!experimentParam.isEnabled) {
            return null
        }
        val dao = experimentDao ?: return null
        if (dao.isExperimentExists(adUnitId, experimentParam.id) == 0) {
            // No stored assignment yet: pick a strategy, weighted by the experiment value
            val currentTimeMillis = System.currentTimeMillis()
            // This is an absolute expiry time, for example 60 minutes gives now plus 3,600,000 ms.
            val duration =
                TimeUnit.MINUTES.toMillis(experimentParam.durationInMinutes) + currentTimeMillis
            val strategy = runCatching {
                // Math.random() falls in [0,1), so the value is the SEQUENTIAL share: "0.3" picks
                // SEQUENTIAL about 30% of the time, and a null or non-numeric value means 0.5.
                if (Math.random() > (experimentParam.value?.toFloatOrNull() ?: 0.5f)) {
                    AdRequestStrategy.PARALLEL.value
                } else {
                    AdRequestStrategy.SEQUENTIAL.value
                }
            }.getOrElse {
                if (Math.random() > (0.5f)) {
                    AdRequestStrategy.PARALLEL.value
                } else {
                    AdRequestStrategy.SEQUENTIAL.value
                }
            }
            dao.insert(
                ExperimentEntity(
                    adUnitId = adUnitId,
                    experimentId = experimentParam.id,
                    expirationTime = duration,
                    value = strategy
                )
            )
            return strategy
        } else {
            val experiment = dao.getExperimentValueOrNull(
                adUnitId = adUnitId,
                experimentId = experimentParam.id,
                expirationTime = System.currentTimeMillis()
            )
            // Null here means no value was returned for the current time.
            if (experiment == null) {
                // Stored assignment has expired
                dao.removeExperiment(adUnitId, experimentParam.id)
            }
            return experiment
        }
    }
}
