/*
 * Serves as the Google Ad Manager adapter for the mediation layer. Each load call builds a
 * format-specific loader, starts its load, and stores it in a per-format map keyed by ad unit id,
 * replacing any earlier loader for that id. setAdeCPM later looks loaders up in those maps to pass
 * an eCPM on, so it only reaches ad units that have already been loaded. initializeSdk applies
 * request configuration and starts the Mobile Ads SDK, or reports success at once for
 * custom-adapter configurations.
 */
package com.dorvador.sdk.mediation.gam

import android.content.Context

import androidx.annotation.Keep

import com.dorvador.sdk.mediation.AdType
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
import com.dorvador.sdk.mediation.util.logMessage
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.InitializationStatus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Keep
class GAMAdapter : Adapter {
    /**
     * There is one map per format, keyed by ad unit id; this class only adds or overwrites entries
     * and never removes them.
     */
    private var bannerAdMap = mutableMapOf<String, GAMBannerAd>()
    private var unifiedAdMap = mutableMapOf<String, GAMUnifiedAdLoader>()
    /**
     * loadNativeAd and loadNativeCustomFormatAd share this map, so a native load and a
     * custom-format load on the same ad unit id overwrite each other's loader.
     */
    private var nativeAdMap = mutableMapOf<String, GAMNativeAdLoader>()
    private var interstitialAdMap = mutableMapOf<String, GAMInterstitialAd>()
    private var rewardedAdMap = mutableMapOf<String, GAMRewardedAd>()
    private var rewardedInterstitialAdMap = mutableMapOf<String, GAMRewardedInterstitialAd>()
    private var appOpenAdMap = mutableMapOf<String, GamAppOpenAd>()

    /**
     * Holds loaders from loadUnifiedAoiAd; setAdeCPM updates them for both INTERSTITIAL and
     * APP_OPEN.
     */
    private var unifiedAOIAdMap = mutableMapOf<String, GAMUnifiedAoiAd>()

    /**
     * Routes an eCPM to the loaders stored under adUnitId for the given type, and the safe calls
     * skip a missing entry. BANNER and NATIVE also update the unified loader, INTERSTITIAL and
     * APP_OPEN also update the unified AOI loader, and any other type does nothing. For example,
     * INTERSTITIAL with 1.5 for unit X sets 1.5 on both the interstitial loader and the AOI loader
     * stored for X, if present.
     */
    fun setAdeCPM(eCPM: Double, adType: AdType, adUnitId: String) {
        logMessage("setting eCPM $eCPM for adUnit $adUnitId")
        when (adType) {
            AdType.BANNER -> {
                bannerAdMap[adUnitId]?.setECPM(eCPM)
                unifiedAdMap[adUnitId]?.setECPM(eCPM)
            }

            AdType.NATIVE -> {
                // The native loader exposes its ad through getAd(); if that returns null, the eCPM
                // is dropped.
                nativeAdMap[adUnitId]?.getAd()?.setECPM(eCPM)
                unifiedAdMap[adUnitId]?.setECPM(eCPM)
            }

            AdType.INTERSTITIAL -> {
                interstitialAdMap[adUnitId]?.setECPM(eCPM)
                unifiedAOIAdMap[adUnitId]?.setECPM(eCPM)
            }

            AdType.REWARDED -> {
                rewardedAdMap[adUnitId]?.setECPM(eCPM)
            }

            AdType.REWARDED_INTERSTITIAL -> {
                rewardedInterstitialAdMap[adUnitId]?.setECPM(eCPM)
            }

            AdType.APP_OPEN -> {
                appOpenAdMap[adUnitId]?.setECPM(eCPM)
                unifiedAOIAdMap[adUnitId]?.setECPM(eCPM)
            }
            else -> {}
        }
    }

    override fun initializeSdk(
        context: Context,
        configuration: MediationConfiguration,
        callback: InitializationCompleteCallback
    ) {
        // Request configuration is only set when a content rating is given, and then the
        // child-directed and under-age-of-consent tags are both set to 1 as well. This runs before
        // the custom-adapter check, so it applies on both paths.
        val strContentRating = configuration.contentRating
        strContentRating?.let {
            MobileAds.setRequestConfiguration(
                RequestConfiguration.Builder()
                    .setMaxAdContentRating(strContentRating)
                    .setTagForChildDirectedTreatment(1)
                    .setTagForUnderAgeOfConsent(1)
                    .build()
            )
            logMessage(strContentRating, "Setting Content Rating :")
        }
        // Custom-adapter configurations report success without calling MobileAds.initialize.
        if (configuration.fromCustomAdapter) {
            callback.onInitializationSucceeded()
            return
        }
        // Initialization starts from an IO-dispatcher coroutine, so the callback fires from the
        // SDK's completion listener rather than when this method returns.
        CoroutineScope(Dispatchers.IO).launch {
            MobileAds.initialize(context) { reportInitializationStatus(callback, it) }
        }
    }

    private fun reportInitializationStatus(
        callback: InitializationCompleteCallback,
        it: InitializationStatus
    ) {
        // Success is reported whatever state the individual adapters reach. The status map is only
        // logged, one line per adapter, with its state name as the message and its key as the tag.
        callback.onInitializationSucceeded()
        val statusMap = MobileAds.getInitializationStatus()?.adapterStatusMap
        statusMap?.forEach { statusItem ->
            logMessage(statusItem.value.initializationState.name, statusItem.key)
        }
    }

    override fun loadBannerAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
    ) {
        // The loader is kept in the map so that setAdeCPM can reach it by ad unit id.
        bannerAdMap[configuration.adUnitId] = GAMBannerAd(configuration, callback)
            .apply {
                loadAd()
                logMessage(configuration.adUnitId, "")
            }
    }

    override fun loadInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
    ) {
        interstitialAdMap[configuration.adUnitId] = GAMInterstitialAd(configuration, callback)
            .apply {
                loadAd()
            }
    }

    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) {
        nativeAdMap[configuration.adUnitId] = GAMNativeAdLoader().apply {
            loadNativeAd(configuration, callback)
        }
    }

    override fun loadRewardedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        rewardedAdMap[configuration.adUnitId] = GAMRewardedAd(configuration, callback).apply {
            loadAd()
        }
    }

    override fun loadRewardedInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        // This map is kept apart from rewardedAdMap, so REWARDED and REWARDED_INTERSTITIAL eCPMs
        // go to different loaders even for the same ad unit id.
        rewardedInterstitialAdMap[configuration.adUnitId] =
            GAMRewardedInterstitialAd(configuration, callback).apply {
                loadAd()
            }
    }

    override fun loadUnifiedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
    ) {
        // setAdeCPM reaches this unified loader for both the BANNER and NATIVE types.
        unifiedAdMap[configuration.adUnitId] =
            GAMUnifiedAdLoader(configuration, callback).apply {
                loadUnifiedAd()
            }
    }

    override fun loadNativeCustomFormatAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback>
    ) {
        nativeAdMap[configuration.adUnitId] = GAMNativeAdLoader().apply {
            loadNativeCustomFormatAd(configuration, callback)
        }
    }

    override fun loadBannerVideoAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerVideoAd, MediationCallback>
    ) {

    }

    override fun loadVideoAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationVideoAd, MediationCallback>
    ) {

    }

    override fun loadAppOpenAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
    ) {
        appOpenAdMap[configuration.adUnitId] = GamAppOpenAd(configuration, callback)
            .apply {
                loadAd()
            }
    }

    override fun loadUnifiedAoiAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
    ) {
        unifiedAOIAdMap[configuration.adUnitId] = GAMUnifiedAoiAd(configuration, callback)
            .apply { loadAd() }
    }
}
