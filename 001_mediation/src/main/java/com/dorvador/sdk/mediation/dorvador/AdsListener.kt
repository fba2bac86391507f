/*
 * Callback pair that reports either the loaded ads, as an untyped list, or the error that stopped
 * loading.
 */
package com.dorvador.sdk.mediation.dorvador

import com.dorvador.sdk.mediation.AdError

interface AdsListener {
    fun onAdsLoaded(ads: List<*>)
    fun onAdsFailedToLoad(error: AdError)
}
