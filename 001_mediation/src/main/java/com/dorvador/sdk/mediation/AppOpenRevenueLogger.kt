/*
 * Acts as a three-argument revenue callback for app-open ads; invoke passes the amount, ad unit id
 * and network name to logRevenue, which writes a single debug line.
 */
package com.dorvador.sdk.mediation

import android.util.Log

/**
 * Only the revenue value reaches logcat, under tag DorvadorMediationManager.
 */
internal object AppOpenRevenueLogger : (Double, String, String) -> Unit {
    override fun invoke(revenue: Double, adUnitId: String, network: String) {
        logRevenue(revenue, adUnitId, network)
    }

    @JvmStatic
    fun logRevenue(revenue: Double, adUnitId: String, network: String) {
        Log.d("DorvadorMediationManager", "revenue $revenue")
    }
}
