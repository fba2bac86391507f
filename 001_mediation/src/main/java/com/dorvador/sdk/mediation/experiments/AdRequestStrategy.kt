/*
 * The two request strategies and the short codes stored for each assignment.
 */
package com.dorvador.sdk.mediation.experiments

import androidx.annotation.Keep

@Keep
enum class AdRequestStrategy(val value:String) {
    PARALLEL("P"),
    SEQUENTIAL("S");

    companion object
}
