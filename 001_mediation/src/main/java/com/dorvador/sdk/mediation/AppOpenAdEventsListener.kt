/*
 * Receives an app-open ad's lifecycle, click, impression, revenue and failure events.
 */
package com.dorvador.sdk.mediation

import androidx.annotation.Keep

@Keep
abstract class AppOpenAdEventsListener{
    abstract fun onAdOpened()
    abstract fun onAdClosed()
    abstract fun onAdClicked()
    abstract fun onAdImpression()
    abstract fun onAdRevenuePaid(revenue: Double,adUnitId: String,network:String)
    abstract fun onFailure(adError: AdError?)
}
