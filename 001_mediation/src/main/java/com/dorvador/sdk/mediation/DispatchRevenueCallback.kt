package com.dorvador.sdk.mediation

import android.util.Log

/**
 * Logs the revenue reported for an ad.
 */
internal object DispatchRevenueCallback: (Double, String, String) -> Unit {
    /**
     * Only writes the revenue to the debug log; ad unit and network are ignored.
     */
    override fun invoke(revenue: Double, adUnitId: String, network : String) {
        Log.d("DorvadorMediationManager", "revenue $revenue");
    }
}
