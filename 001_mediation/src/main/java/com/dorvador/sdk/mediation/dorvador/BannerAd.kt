/*
 * Carries banner HTML with its pixel width, height and an open-in-app flag.
 */
package com.dorvador.sdk.mediation.dorvador

data class BannerAd(
    val htmlContent: String,
    val width: Int,
    val height: Int,
    val openUrlInApp: Boolean
)
