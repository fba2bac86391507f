/*
 * Abstract interstitial event callbacks; a subclass must override all five, since none has a
 * default body.
 */
package com.dorvador.sdk.mediation

import androidx.annotation.Keep

/**
 * Callbacks for interstitial ad events.
 */
@Keep
abstract class InterstitialAdEventsListener {

    abstract fun onAdClicked()

    abstract fun onAdImpression()

    abstract fun onAdOpened()

    abstract fun onAdClosed()

    abstract fun onAdRevenuePaid(revenue: Double, adUnitId: String, network: String)
}
