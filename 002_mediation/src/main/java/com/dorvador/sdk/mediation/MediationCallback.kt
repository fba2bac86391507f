/*
 * Base click, impression and revenue events that other mediation callback interfaces extend.
 */
package com.dorvador.sdk.mediation

interface MediationCallback {
    fun onAdClicked()
    fun onAdImpression()
    fun onAdRevenuePaid(
        revenue: Double,
        adUnitId: String,
        network: String
    )
}
