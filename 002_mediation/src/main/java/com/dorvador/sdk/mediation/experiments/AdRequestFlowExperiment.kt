package com.dorvador.sdk.mediation.experiments

import android.content.Context
import com.dorvador.sdk.mediation.Experiment
import com.dorvador.sdk.mediation.database.AdsSterDatabase
import com.dorvador.sdk.mediation.database.ExperimentDao
import com.dorvador.sdk.mediation.database.ExperimentEntity
import java.util.concurrent.TimeUnit

/**
 * Implementation of [ExperimentManager] for the Ad Request Flow Experiment (adRequestFlowExp).
 *
 * This manager is responsible for determining and persisting the request strategy
 * (Serial vs. Parallel) for a given placement ID. It uses [AdsSterDatabase] for persistence
 * to ensure the experiment value remains consistent for the placement until it expires.
 *
 * @param context The application context required to initialize [AdsSterDatabase].
 */
internal class AdRequestFlowExperiment(private val context: Context) : ExperimentManager {

    /**
     * Lazily retrieves the [ExperimentDao] instance from the Room database.
     * Returns null if no database instance is available.
     */
    private val experimentDao: ExperimentDao? by lazy {
        // lazy runs this once, so a null from getInstance is kept and every later call returns
        // null without retrying.
        AdsSterDatabase.getInstance(context)?.experimentDao()
    }

    /**
     * Retrieves or assigns the request strategy value ("S" for Serial, "P" for Parallel)
     * for a specific [placement] based on the provided [Experiment] configuration.
     *
     * If an experiment value is already persisted for the placement, it is returned.
     * Otherwise, a new value is determined:
     * 1. Based on the 'value' threshold in [experiment] (e.g., 0.5 for 50/50 split).
     * 2. If the value cannot be parsed, the threshold defaults to 0.5.
     *
     * The newly assigned value and expiry are then persisted.
     *
     * @param placement The unique identifier for the ad placement (e.g., "native_home").
     * @param experiment The current remote experiment configuration.
     * @return The assigned request strategy value: [AdRequestStrategy.SEQUENTIAL].value ("S")
     * or [AdRequestStrategy.PARALLEL].value ("P"), or null if disabled/not initialized.
     */
    override suspend fun getExperiment(placement: String, experiment: Experiment): String? {
        if (!experiment.isEnabled) {
            return null
        }

        // Without a database no assignment is drawn or stored, so a placement never gets a
        // strategy that could not be persisted.
        val dao = experimentDao ?: return null

        // 1. Check if experiment already exists for this placement
        val isExperimentExists = dao.isExperimentExists(placement, experiment.id)
        // A zero count means no stored row, so a fresh draw is made.
        return if (isExperimentExists == 0) {
            // 2. Calculate new value and expiry
            val expiresAtMillis = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(
                experiment.durationInMinutes.toLong()
            )

            val value = runCatching {
                // The 'value' is the probability of SEQUENTIAL; the rest goes to PARALLEL
                val probabilityOfSequential = experiment.value?.toFloatOrNull() ?: 0.5f
                // Math.random() is in [0, 1). With a value of 0.3, draws above 0.3 give PARALLEL,
                // about 70% of the time. A value of 1 or more always yields SEQUENTIAL.
                if (Math.random() > probabilityOfSequential) AdRequestStrategy.PARALLEL.value
                else AdRequestStrategy.SEQUENTIAL.value
            }.getOrElse {
                // Fallback to a 50/50 split if the draw fails
                if (Math.random() > 0.5) AdRequestStrategy.PARALLEL.value
                else AdRequestStrategy.SEQUENTIAL.value
            }

            // 3. Persist the new experiment assignment
            val experimentEntity = ExperimentEntity(
                placement = placement,
                experimentId = experiment.id,
                value = value,
                experimentEndTimeStamp = expiresAtMillis
            )
            // The expiry is fixed here and later reads never extend it. For example, 60 minutes
            // expires 3,600,000 ms after this call.
            dao.insert(experimentEntity)
            value
        } else {
            // 4. Retrieve existing experiment value
            val value = dao.getExperimentValueOrNull(placement, experiment.id, System.currentTimeMillis())
            // The row exists but has no value valid now. Deleting it makes the next call draw
            // again, while this call still returns null.
            if (value == null) {
                // No valid value for the current time: drop the stored assignment.
                dao.removeExperiment(placement, experiment.id)
            }
            value
        }
    }
}
