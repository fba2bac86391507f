package com.dorvador.sdk.mediation.experiments

import com.dorvador.sdk.mediation.Experiment

/**
 * One experiment's logic: gives the variant drawn for a placement, or null when there is none.
 */
interface ExperimentManager {
    suspend fun getExperiment(placement: String, experiment: Experiment): String?
}
