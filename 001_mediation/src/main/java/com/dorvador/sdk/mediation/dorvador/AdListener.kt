package com.dorvador.sdk.mediation.dorvador

import com.dorvador.sdk.mediation.AdError

/**
 * Listener for ad fetch results.
 */
interface AdListener {
    /**
     * Receives the parsed Ad, whose nullable fields such as ecpm may be absent.
     */
    fun onAdLoaded(ad: Ad)

    fun onAdFailed(error: AdError)
}
