package com.dorvador.sdk.mediation

/**
 * Loads one native ad for a configuration and answers through the load callback.
 */
interface NativeAdLoader {
    fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    )
}
