/*
 * Interstitial ad shown through showAd(context); it reports open and close through the nullable
 * mediationCallback.
 */
package com.dorvador.sdk.mediation

import android.content.Context

import androidx.annotation.Keep

@Keep
public interface MediationInterstitialAd : Ad {

    public var mediationCallback: MediationInterstitialCallback?
    public fun showAd(context: Context)
}
