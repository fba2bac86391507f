package com.dorvador.sdk.mediation

import androidx.annotation.Keep

/**
 * Defines Placement
 */
@Keep
data class Placement(
    val id: String,
    var requestConfigurations: MutableList<RequestConfiguration>,
    val preloadAds : Boolean = false,
    val experiments : MutableList<Experiment>? = null
)
