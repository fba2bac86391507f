/*
 * Connects the mediation layer to DorvaDor ad loading by routing each ad format request to a
 * per-format object that loads the ad and reports through the given callback. Each load call
 * builds a fresh object, so no state is shared between requests or formats. Initialization needs
 * no setup and reports success at once. The native custom format is refused with an error instead
 * of being loaded.
 */
package com.dorvador.sdk.mediation.dorvador

import android.content.Context
import androidx.annotation.Keep
import com.dorvador.internal.obfuscated.reportError
import com.dorvador.sdk.mediation.Adapter
import com.dorvador.sdk.mediation.InitializationCompleteCallback
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationConfiguration
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeCustomFormatAd
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.MediationUnifiedAd

/**
 * Keep stops code shrinking tools from removing or renaming this class.
 */
@Keep
class DorvaDorAdapter: Adapter {
    override fun initializeSdk(
        context: Context,
        configuration: MediationConfiguration,
        callback: InitializationCompleteCallback
    ) {
        // Succeeds immediately without reading the context or the configuration.
        callback.onInitializationSucceeded()
    }

    override fun loadBannerAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
    ) {
        DorvaDorBannerAd(configuration, callback).loadAd()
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
        // Native ads go through a separate loader that receives the configuration and callback per
        // call, unlike the other formats, which get them at construction.
        val nativeLooder = DorvaDorNativeAdLoader()
        nativeLooder.loadNativeAd(configuration, callback)
    }

    override fun loadRewardedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        DorvaDorRewardedAd(configuration, callback).loadAd()
    }

    /**
     * Never loads anything; each call fails straight away through reportError with the callback.
     */
    override fun loadNativeCustomFormatAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback>
    ) {
        // DorvaDor sdk doesn't has native custom format
        reportError(
            5,
            "Dorvador sdk doesn't supports native custom ad",
            callback
        )
    }

    override fun loadUnifiedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
    ) {
        // Unified ads use their own loader class, given the configuration and callback at
        // construction.
        DorvaDorUnifiedAdLoader(configuration, callback).loadUnifiedAd()
    }

}
