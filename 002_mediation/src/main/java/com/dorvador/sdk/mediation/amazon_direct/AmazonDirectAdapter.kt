/*
 * Connects the mediation Adapter contract to the Amazon DTB SDK. Initialization sets the global
 * registration flags and reports success. Each load call builds a per-format ad object around the
 * caller's callback and starts its request right away. Banner, interstitial, unified and rewarded
 * loads are delegated this way, and native loads are rejected at once. The price-point helper
 * turns a bid response into the eCPM that the format classes store and later report as revenue.
 */
package com.dorvador.sdk.mediation.amazon_direct

import android.content.Context
import com.dorvador.internal.obfuscated.AdErrorReporter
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
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.SDKUtilities

internal class AmazonDirectAdapter : Adapter {
    override fun initializeSdk(
        context: Context,
        configuration: MediationConfiguration,
        callback: InitializationCompleteCallback
    ) {
        // Registers with the configuration id and the application context, so the SDK never keeps
        // the Context passed in, which may be an Activity.
        AdRegistration.getInstance(configuration.id, context.applicationContext)
        AdRegistration.enableTesting(false)
        AdRegistration.enableLogging(false)
        AdRegistration.useGeoLocation(false)

        // Success is reported synchronously, right after the flags are set, without waiting for
        // any readiness signal from the SDK.
        callback.onInitializationSucceeded()
    }

    override fun loadBannerAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
    ) {
        AmazonDirectBannerAd(configuration, callback).loadAd()
    }

    override fun loadInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
    ) {
        AmazonDirectInterstitialAd(configuration, callback).loadAd()
    }

    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) {
        // Native requests fail immediately with code 5 through the load callback, and no SDK
        // request is made.
        AdErrorReporter.report(5, "Amazon Direct sdk doesn't supports native ad", callback)
    }

    override fun loadUnifiedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
    ) {
        AmazonDirectUnifiedAd(configuration, callback).loadAd()
    }

    override fun loadRewardedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        AmazonDirectRewardedAd(configuration, callback).loadAd()
    }

    // eCPM of the first configured price point whose pattern matches the response, else 0.0
    internal fun MediationAdConfiguration.getECPMFromPricePoints(response: DTBAdResponse): Double {
        // A null list skips the loop and yields 0.0. Entries are tried in list order and the first
        // match wins, so overlapping patterns must be ordered deliberately. find matches anywhere
        // in the string, so a pattern needs ^ and $ to match the whole string.
        pricePoints?.forEach { pricePoint ->
            if (pricePoint.pricePoints.toRegex()
                    .find(SDKUtilities.getPricePoint(response)) != null
            ) {
                return pricePoint.eCpm
            }
        }
        return 0.0
    }
}
