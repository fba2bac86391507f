/*
 * Holds one experiment's settings as read by Gson.
 */
package com.dorvador.sdk.mediation

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Experiment(
    val id: String,
    val isEnabled: Boolean,
    val durationInMinutes: Int = 0,
    val value: String? = null,
    @SerializedName("decayRateInDays") private val _decayRateInDays: Int? = null,
    val maxPreloadCount: Long? = null,
) {
    /**
     * Null, zero or negative values become 1, so -3 gives 1 and 7 stays 7.
     */
    val decayRateInDays: Int
        get() = _decayRateInDays?.takeIf { it > 0 } ?: 1
}
