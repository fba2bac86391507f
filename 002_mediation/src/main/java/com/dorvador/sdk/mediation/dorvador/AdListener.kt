/*
 * Reports the outcome of an ad load: the loaded ad or its error.
 */
package com.dorvador.sdk.mediation.dorvador

import com.dorvador.sdk.mediation.AdError

interface AdListener {
    fun onAdLoaded(ad: Ad)
    fun onAdLoadFailure(adError: AdError)
}
