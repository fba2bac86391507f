package com.dorvador.sdk.mediation.dorvador

import java.io.IOException

internal interface DorvaDorRestManager {
    suspend fun getAd(queryMap: Map<String, Any>): Result<Ad>
    fun fireTrackingUrl(url: String)
}

/** Runs [function] and returns null instead of throwing when it fails with an [IOException]. */
suspend fun <T> suspendSafeExecute(function: suspend () -> T): T? =
    try {
        function()
    } catch (e: IOException) {
        null
    }
