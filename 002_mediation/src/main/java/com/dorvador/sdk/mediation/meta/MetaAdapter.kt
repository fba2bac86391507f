/*
 * Connects the mediation Adapter contract to the Audience Network SDK. initializeSdk starts that
 * SDK if it is not yet running and reports the result through the given callback. Each supported
 * load method builds a new Meta-specific ad object for that one request, and that object drives
 * the load callback from then on. Native custom format and unified requests get an immediate
 * answer through AdErrorReporter with code 5 and a message, and the SDK is never contacted for
 * them.
 */
package com.dorvador.sdk.mediation.meta

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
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
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.AudienceNetworkAds.InitResult
import com.facebook.ads.BuildConfig

class MetaAdapter : Adapter {
    /**
     * In debug builds this reads ANDROID_ID to register the device for test ads, and the lint
     * suppression covers that hardware identifier read.
     */
    @SuppressLint("HardwareIds")
    override fun initializeSdk(
        context: Context,
        configuration: MediationConfiguration,
        callback: InitializationCompleteCallback
    ) {
        // The flag checked here is the Audience Network library's own BuildConfig, imported from
        // com.facebook.ads, not the host app's.
        if (BuildConfig.DEBUG) {
            val deviceId: String? = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            AdSettings.addTestDevice(deviceId)
            AdSettings.isTestMode(context)
            AdSettings.setTestMode(true)
        }
        // Initialization runs only when the SDK reports that it is not yet initialized. The
        // listener then turns the InitResult into a success call, or a failure call that carries
        // the SDK's message.
        if (!AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds
                .buildInitSettings(context)
                .withInitListener { result: InitResult ->
                    if (result.isSuccess) {
                        callback.onInitializationSucceeded()
                    } else {
                        callback.onInitializationFailed(result.message)
                    }
                }
                .initialize()
        } else {
            // An SDK that is already initialized succeeds at once, so repeated initializeSdk calls
            // still complete their callback without building new init settings.
            callback.onInitializationSucceeded()
        }
    }

    override fun loadBannerAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
    ) {
        // loadAd only starts an asynchronous load, and the outcome reaches the callback later
        // through the banner's listener methods.
        MetaBannerAd(configuration, callback).loadAd()
    }

    override fun loadInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
    ) {
        MetaInterstitialAd(configuration, callback).loadAd()
    }

    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) {
        // Native ads go through MetaNativeAdLoader, which receives the configuration and callback
        // as call arguments instead of through a constructor.
        MetaNativeAdLoader().loadNativeAd(configuration, callback)
    }

    override fun loadRewardedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        MetaRewardedInterstitialAd(configuration, callback).loadAd()
    }

    override fun loadNativeCustomFormatAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback>
    ) {
        // The configuration is ignored here, and the request is answered without any SDK call.
        AdErrorReporter.reportError(
            5,
            "Meta sdk doesn't supports native custom ad",
            callback
        )
    }

    override fun loadUnifiedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
    ) {
        AdErrorReporter.reportError(
            5,
            "Meta sdk doesn't supports unified ad",
            callback
        )
    }

}
