/*
 * Adds open, close and failure events to the shared mediation callback.
 */
package com.dorvador.sdk.mediation

interface MediationAppOpenCallback : MediationCallback {
    fun onAdOpened()
    fun onAdClosed()
    fun onFailure(adError: AdError?)
}
