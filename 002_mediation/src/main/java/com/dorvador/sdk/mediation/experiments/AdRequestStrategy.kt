package com.dorvador.sdk.mediation.experiments

import androidx.annotation.Keep

/**
 * Defines the two strategies for requesting ads.
 *
 * These strategies are assigned probabilistically when the Ad Request Flow Experiment
 * is enabled.
 *
 * @property value The single character string ("S" or "P") used for persistence.
 */
@Keep
enum class AdRequestStrategy(val value: String) {
    /**
     * **Parallel Mode.** Ad requests are made concurrently.
     */
    PARALLEL("P"),

    /**
     * **Sequential Mode.** Ad requests are made one-by-one.
     */
    SEQUENTIAL("S");

    /**
     * Matching is exact, so null, "s" or any other code gives null. Changing "P" or "S" would stop
     * stored values from matching.
     */
    companion object {
        /**
         * Finds an [AdRequestStrategy] by its string [value] ("S" or "P").
         *
         * @param value The string code for the strategy (e.g., "S").
         * @return The corresponding [AdRequestStrategy] or null if no match is found.
         */
        fun fromValue(value: String?): AdRequestStrategy? =
            entries.find { it.value == value }
    }
}
