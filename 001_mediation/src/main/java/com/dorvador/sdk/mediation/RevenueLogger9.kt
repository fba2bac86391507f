/*
 * Writes each reported revenue amount to Android's debug log; the companion holds one shared
 * instance.
 */
package com.dorvador.sdk.mediation

import android.util.Log

private class RevenueLogger9 : (Double, String, String) -> Unit by ({ revenue, adUnitId, network ->
    Log.d("DorvadorMediationManager", "revenue $revenue")
}) {
    companion object {
        val instance = RevenueLogger9()
    }
}
