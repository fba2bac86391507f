/*
 * Defines the contract each network adapter implements. The mediation layer first calls
 * initializeSdk and waits for the callback. After that it calls one load method per ad format.
 * Each load method reports either the network-specific ad object or a failure through the generic
 * load callback it receives.
 */
package com.dorvador.sdk.mediation

import android.content.Context
import androidx.annotation.Keep

@Keep
interface Adapter {

    /**
     * Initialize SDK and adapters.
     * @param context Context of the mediation adapter.
     * @param configuration Mediation configuration which contains the details about the request.
     * @param callback Needs to be called on completing initialization.
     */
    fun initializeSdk(context: Context, configuration: MediationConfiguration, callback: InitializationCompleteCallback)

    /**
     * Each load method takes the per-request configuration and a callback typed to the ad object
     * it must return. Adapters report success or failure through that callback, not through a
     * return value.
     */
    fun loadBannerAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>)

    fun loadBannerVideoAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationBannerVideoAd, MediationCallback>)

    fun loadInterstitialAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>)

    fun loadNativeAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>)

    fun loadRewardedAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>)

    /**
     * Rewarded interstitials reuse the MediationRewardedAd result type, so callers handle them the
     * same way as rewarded ads.
     */
    fun loadRewardedInterstitialAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>)

    fun loadUnifiedAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>)

    fun loadNativeCustomFormatAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback>)

    fun loadAppOpenAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>)

    /**
     * The unified AOI format returns a MediationAppOpenAd, the same result type as loadAppOpenAd.
     */
    fun loadUnifiedAoiAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>)

    fun loadVideoAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationVideoAd, MediationCallback>)
}
