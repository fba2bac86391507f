/*
 * Ad setup record with id, Config, SDK version and refresh interval.
 */
package com.dorvador.sdk.mediation

import androidx.annotation.Keep

@Keep
data class AdConfiguration(
    val id: String,
    val config: Config,
    val sdkVersion: String,
    val refreshTimeInMinutes: Int
)
