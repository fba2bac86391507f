package com.dorvador.sdk.mediation

import androidx.annotation.Keep

/**
 * The configuration data class for the SDK.
 *
 * @property adPartners A list of ad partner configurations.
 * @property placements A list of placement configurations.
 * @property logging The event logging configuration.
 * @property dorvaDorEndPointUrl The custom endpoint URL.
 * @property enableBackfillAdRequestOnAdImpression Set to true to enable the sdk backfill ad request logic on each ad impression (default = false).
 */
@Keep
data class Config(
    val adPartners: List<AdPartner>,
    val placements: List<Placement>,
    val logging: Logging,
    val customTargetingEnabled: Boolean = false,
    val targeting: Targeting,
    val dorvaDorEndPointUrl: String?,
    val loggingEndPointUrl: String? = null,
    val loadAdSequential: Boolean = false,
    val enableBackfillAdRequestOnAdImpression : Boolean = false,
    val experiments: List<Experiment>? = null,
    val preloadEnabledAdapters: List<SDK>? = null
)
