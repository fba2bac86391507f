/*
 * Stores each loaded app-open ad in the manager's appOpenAd after the base handling; load failures
 * are ignored.
 */
package com.dorvador.sdk.mediation

internal class AppOpenAdLoadListener(
    private val manager: DorvaDorMediationManager
) : MediationAdListener() {
    override fun onFailure(adError: AdError) {
        // Load failures are not handled here.
    }

    override fun onAppOpenAdLoaded(ad: MediationAppOpenAd) {
        super.onAppOpenAdLoaded(ad)
        manager.appOpenAd = ad
    }
}
