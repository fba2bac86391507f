/*
 * Abstract callbacks for ad clicks, impressions and revenue, which AdListenerReceiver forwards to.
 */
package com.dorvador.sdk.mediation

import androidx.annotation.Keep

@Keep
abstract class AdEventsListener {
    abstract fun onAdClicked()
    abstract fun onAdImpression()
    abstract fun onAdRevenuePaid(
        revenue: Double,
        adUnitId: String,
        network: String
    )
}
