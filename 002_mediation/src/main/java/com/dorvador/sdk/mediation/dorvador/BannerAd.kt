/*
 * Carries a banner's HTML markup, its width and height, and whether links open inside the app.
 */
package com.dorvador.sdk.mediation.dorvador

internal data class BannerAd(
    val htmlContent: String,
    val width: Int,
    val height: Int,
    val openUrlInApp: Boolean = false
)
