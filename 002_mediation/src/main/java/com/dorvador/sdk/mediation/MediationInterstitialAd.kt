/*
 * Interstitial ad contract: a settable interstitial callback and a show call.
 */
package com.dorvador.sdk.mediation

import android.content.Context

import androidx.annotation.Keep

@Keep
interface MediationInterstitialAd : Ad {
    var mediationCallback: MediationInterstitialCallback?
    fun showAd(context: Context)
}
