/*
 * Routes mediation requests for the DorvaDor network: the host calls initializeSdk, then one load
 * method per ad format, passing the ad configuration and a typed load callback. Banner,
 * interstitial, rewarded and unified requests each build a fresh DorvaDor object from the
 * configuration and callback and start its load, so no state is shared between requests. Native
 * requests go through a new DorvaDorNativeAdLoader, which takes both arguments in its load call
 * instead. Results reach the host only through the callback that each request carries.
 */
package com.dorvador.sdk.mediation.dorvador

import android.content.Context
import androidx.annotation.Keep
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.Adapter
import com.dorvador.sdk.mediation.InitializationCompleteCallback
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationAppOpenAd
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationBannerVideoAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationConfiguration
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeCustomFormatAd
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.MediationUnifiedAd
import com.dorvador.sdk.mediation.MediationVideoAd

/**
 * Kept through code shrinking. Each load method sends one ad format to its DorvaDor implementation.
 */
@Keep
class DorvaDorAdapter : Adapter {
    override fun initializeSdk(
        context: Context,
        configuration: MediationConfiguration,
        callback: InitializationCompleteCallback
    ) {
        // Reports success immediately; neither the context nor the configuration is read, so
        // nothing has to be set up before a load call.
        callback.onInitializationSucceeded()
    }

    override fun loadBannerAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
    ) {
        // A new banner object per request; it keeps the callback and answers it itself when the ad
        // server responds.
        DorvaDorBannerAd(configuration, callback).loadAd()
    }

    override fun loadBannerVideoAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerVideoAd, MediationCallback>
    ) {
    }

    override fun loadInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
    ) {
        DorvaDorInterstitialAd(configuration, callback).loadAd()
    }

    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) {
        // The loader is created per call and receives configuration and callback as arguments
        // rather than through its constructor.
        DorvaDorNativeAdLoader().loadNativeAd(configuration, callback)
    }

    override fun loadNativeCustomFormatAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback>
    ) {
        // Fails synchronously with an AdError carrying code 5 and a message, before any network
        // request is made.
        callback.onFailure(
            AdError(
                5,
                "Dorvador sdk doesn't supports native custom ad"
            )
        )
    }

    override fun loadUnifiedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
    ) {
        DorvaDorUnifiedAdLoader(configuration, callback).loadUnifiedAd()
    }

    override fun loadRewardedInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
    }

    override fun loadRewardedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        DorvaDorRewardedAd(configuration, callback).loadAd()
    }

    override fun loadAppOpenAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
    ) {
    }

    override fun loadUnifiedAoiAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
    ) {
    }

    override fun loadVideoAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationVideoAd, MediationCallback>
    ) {
    }
}
