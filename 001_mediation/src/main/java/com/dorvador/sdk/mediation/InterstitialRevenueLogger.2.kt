package com.dorvador.sdk.mediation

import android.util.Log

object InterstitialRevenueLogger {
    /**
     * Writes the revenue to the debug log only; unit and network are ignored.
     */
    fun logRevenue(revenue: Double, adUnitId: String, network: String) {
        Log.d("DorvadorMediationManager", "revenue $revenue")
    }
}
