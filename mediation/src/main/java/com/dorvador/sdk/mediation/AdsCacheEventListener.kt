package com.dorvador.sdk.mediation

/**
 * Told whether a preload or backfill left an ad in the cache for the placement.
 */
interface AdsCacheEventListener {
    fun onSuccess()
    fun onFailure(adError: AdError)
}
