package com.dorvador.sdk.mediation.applovin

import android.content.Context
import com.dorvador.internal.obfuscated.AdErrorReporter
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
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration

/**
 * AppLovin adapter for mediation.
 */
class AppLovinAdapter : Adapter {

    /**
     * Initializes the AppLovin mobile sdk.
     *
     * @param configuration contains the information needed to configure AppLovin ad networks.
     * @param callback to be invoked when ad network initialization is complete.
     */
    override fun initializeSdk(
        context: Context,
        configuration: MediationConfiguration,
        callback: InitializationCompleteCallback
    ) {
        // configuration.id is passed as the AppLovin SDK key, and the mediation provider is set to
        // "max" so the SDK is set up for MAX ad units like the ones the ad classes load.
        val initSettings = AppLovinSdkInitializationConfiguration
            .builder(configuration.id)
            .setMediationProvider("max")
            .build()

        // The application context is used so the AppLovin singleton never holds an Activity. The
        // completion lambda ignores its argument, so success is the only outcome reported to the
        // callback.
        AppLovinSdk.getInstance(context.applicationContext)
            .initialize(initSettings) {
                callback.onInitializationSucceeded()
            }
    }

    /**
     * Loads a banner ad from AppLovin for mediation.
     *
     * @param configuration contains the information needed to configure the ad to be loaded.
     * @param callback used to report the status of the ad load.
     */
    override fun loadBannerAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
    ) {
        // Each load builds a new ad object. It is its own AppLovin listener and reports the result
        // through the callback.
        AppLovinBannerAd(configuration, callback).loadAd()
    }

    /**
     * Loads an interstitial ad from AppLovin for mediation.
     *
     * @param configuration contains the information needed to configure the ad to be loaded.
     * @param callback used to report the status of the ad load.
     */
    override fun loadInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
    ) {
        AppLovinInterstitialAd(configuration, callback).loadAd()
    }

    /**
     * Loads a native ad from AppLovin for mediation.
     *
     * @param configuration contains the information needed to configure the ad to be loaded.
     * @param callback used to report the status of the ad load.
     */
    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) {
        // Native loading goes through a new AppLovinNativeAdLoader for each request.
        AppLovinNativeAdLoader().loadNativeAd(configuration, callback)
    }

    /**
     * Loads a rewarded ad from AppLovin for mediation.
     *
     * @param configuration contains the information needed to configure the ad to be loaded.
     * @param callback used to report the status of the ad load.
     */
    override fun loadRewardedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        AppLovinRewardedAd(configuration, callback).loadAd()
    }

    /**
     * This format is not supported. The request fails at once through AdErrorReporter with code 5,
     * and AppLovin is never called.
     */
    override fun loadNativeCustomFormatAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback>
    ) {
        AdErrorReporter.report(5, "AppLovin sdk doesn't supports native custom ad", callback)
    }

    /**
     * This format fails the same way as native custom format, with code 5 and no AppLovin call.
     */
    override fun loadUnifiedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
    ) {
        AdErrorReporter.report(5, "AppLovin sdk doesn't supports unified ad", callback)
    }
}
