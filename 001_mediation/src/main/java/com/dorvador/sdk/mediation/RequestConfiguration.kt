package com.dorvador.sdk.mediation

import androidx.annotation.Keep

/**
 * Defines Request Configuration
 */
@Keep
data class RequestConfiguration(
    val adType : AdType?,
    val priority: Double,
    var sdkAdapters : MutableList<SdkAdapter>,
    val headerBiddingAdapters : MutableList<SdkAdapter>? = null
)
