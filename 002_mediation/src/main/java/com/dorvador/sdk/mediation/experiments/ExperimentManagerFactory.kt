package com.dorvador.sdk.mediation.experiments

import android.content.Context

/**
 * Factory object responsible for constructing specific [ExperimentManager] implementations.
 *
 * This acts as a strategy selector to retrieve the correct experiment logic based on the
 * experiment ID (e.g., the [AD_REQUEST_FLOW_EXPERIMENT] ID).
 */
object ExperimentManagerFactory {
    /**
     * The unique ID for the experiment controlling request flow (Serial/Parallel).
     */
    const val AD_REQUEST_FLOW_EXPERIMENT = "adRequestFlowExp"

    /**
     * Creates and returns an appropriate [ExperimentManager] instance for the given experiment ID.
     *
     * @param context The application context, needed by the manager for database access.
     * @param experimentId The unique identifier of the experiment (e.g., [AD_REQUEST_FLOW_EXPERIMENT]).
     * @return An instance of [ExperimentManager] corresponding to the experiment ID.
     * @throws UnsupportedOperationException if the experiment ID is not supported.
     */
    fun create(context: Context, experimentId: String): ExperimentManager {
        // Every call builds a new manager, and no instance is shared between calls.
        return when (experimentId) {
            // Only this exact id is supported. Any other id, including a different case or an
            // empty string, throws instead of returning null.
            AD_REQUEST_FLOW_EXPERIMENT -> AdRequestFlowExperiment(context)
            else -> throw UnsupportedOperationException()
        }
    }
}
