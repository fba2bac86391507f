package com.dorvador.sdk.mediation.dorvador

/**
 * Events a [DorvaDorBannerAdView] reports back: a click on the creative and its impression.
 */
interface DorvaDorBannerViewListener {
    fun onAdClicked()
    fun onAdImpression()
}
