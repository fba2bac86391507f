/*
 * Routes each ad-format load request from the mediation layer to an AdMob-backed wrapper, keeping
 * the newest wrapper for each ad unit id in a per-format map so that later eCPM updates can reach
 * it. Initialization is a separate step: configurations from a custom adapter report success at
 * once, and the others start the Google Mobile Ads SDK on an IO coroutine. Each load creates a
 * fresh wrapper, starts its load and stores it, and the wrapper then reports back through the
 * callback it was given. Formats AdMob does not serve either fail with code 5 or have empty
 * bodies.
 */
package com.dorvador.sdk.mediation.admob

import android.content.Context

import androidx.annotation.Keep

import com.dorvador.sdk.mediation.AdError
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
import com.dorvador.sdk.mediation.util.logWithTag

import com.google.android.gms.ads.MobileAds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Keep
class AdMobAdapter : Adapter {
    /**
     * Each map is keyed by ad unit id. A second load for the same id replaces the entry, so only
     * the latest wrapper for that id receives eCPM updates.
     */
    private var bannerAdMap = mutableMapOf<String, AdMobBannerAd>()
    private var nativeAdMap = mutableMapOf<String, AdMobNativeAdLoader>()
    private var interstitialAdMap = mutableMapOf<String, AdMobInterstitialAd>()
    private var rewardedAdMap = mutableMapOf<String, AdMobRewardedAd>()
    private var rewardedInterstitialAdMap = mutableMapOf<String, AdMobRewardedInterstitialAd>()
    private var appOpenAdMap = mutableMapOf<String, AdMobAppOpenAd>()

    /**
     * Picks the map matching adType and overwrites the eCPM of the stored wrapper. Unknown unit
     * ids are skipped by the safe calls, and types with no map fall to the else branch, so nothing
     * is reported when no wrapper matches. For example, setAdeCPM(1.5, INTERSTITIAL, "u1") changes
     * only interstitialAdMap["u1"] and leaves a banner stored under "u1" untouched.
     */
    fun setAdeCPM(eCPM: Double, adType: AdType, adUnitId: String) {
        "setting eCPM $eCPM for adUnit $adUnitId".logMessage()
        when (adType) {
            AdType.BANNER -> {
                bannerAdMap[adUnitId]?.eCPM = eCPM
            }
            AdType.NATIVE -> {
                // The native map holds loaders rather than ads, so the value is written to the
                // loader's ad property, and nothing changes while that property is null.
                nativeAdMap[adUnitId]?.ad?.eCPM = eCPM
            }
            AdType.INTERSTITIAL -> {
                interstitialAdMap[adUnitId]?.eCPM = eCPM
            }
            AdType.REWARDED -> {
                rewardedAdMap[adUnitId]?.eCPM = eCPM
            }
            AdType.APP_OPEN -> {
                appOpenAdMap[adUnitId]?.eCPM = eCPM
            }
            AdType.REWARDED_INTERSTITIAL -> {
                rewardedInterstitialAdMap[adUnitId]?.eCPM = eCPM
            }
            else -> Unit
        }
    }

    override fun initializeSdk(
        context: Context,
        configuration: MediationConfiguration,
        callback: InitializationCompleteCallback
    ) {
        // On the custom-adapter path MobileAds.initialize is not called, so success is reported
        // immediately and no adapter statuses are logged.
        if (configuration.fromCustomAdapter) {
            callback.onInitializationSucceeded()
        } else {
            // A new scope is created on each call. Success is reported only from the SDK's
            // completion listener, before the per-adapter statuses are logged.
            CoroutineScope(Dispatchers.IO).launch {
                MobileAds.initialize(context) {
                    callback.onInitializationSucceeded()
                    // Logs each entry's initialization state name, tagged with its map key.
                    MobileAds.getInitializationStatus()?.adapterStatusMap?.forEach { key, status ->
                        logWithTag(status.initializationState.name, key)
                    }
                }
            }
        }
    }

    override fun loadBannerVideoAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerVideoAd, MediationCallback>
    ) {
        // AdMob doesn't support banner video ads
    }

    override fun loadBannerAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
    ) {
        // apply runs loadAd before the assignment completes, so the map entry appears only after
        // loadAd returns.
        bannerAdMap[configuration.adUnitId] =
            AdMobBannerAd(configuration, callback = callback).apply {
                loadAd()
                logWithTag(configuration.adUnitId, "")
            }
    }

    override fun loadVideoAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationVideoAd, MediationCallback>
    ) {
        // AdMob doesn't support video ads
    }

    override fun loadInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
    ) {
        interstitialAdMap[configuration.adUnitId] =
            AdMobInterstitialAd(configuration, callback = callback).apply {
                loadAd()
            }
    }

    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) {
        // A new loader is created for every request, and the configuration and callback go
        // straight to its loadNativeAd rather than to a constructor.
        nativeAdMap[configuration.adUnitId] = AdMobNativeAdLoader().apply {
            loadNativeAd(configuration, callback)
        }
    }

    override fun loadNativeCustomFormatAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback>
    ) {
        // Fails synchronously with code 5, the same code that loadUnifiedAd uses for its
        // unsupported format.
        callback.onFailure(AdError(5, "AdMob sdk doesn't supports native custom ad"))
    }

    override fun loadRewardedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        rewardedAdMap[configuration.adUnitId] =
            AdMobRewardedAd(configuration, callback = callback).apply {
                loadAd()
            }
    }

    override fun loadRewardedInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        rewardedInterstitialAdMap[configuration.adUnitId] =
            AdMobRewardedInterstitialAd(configuration, callback = callback).apply {
                loadAd()
            }
    }

    override fun loadAppOpenAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
    ) {
        appOpenAdMap[configuration.adUnitId] =
            AdMobAppOpenAd(configuration, callback = callback).apply {
                loadAd()
            }
    }

    /**
     * Like loadVideoAd and loadBannerVideoAd, this override has an empty body and leaves the
     * callback untouched.
     */
    override fun loadUnifiedAoiAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
    ) {
        // AdMob doesn't support unified AOI ads
    }

    override fun loadUnifiedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
    ) {
        callback.onFailure(AdError(5, "AdMob sdk doesn't supports unified ad"))
    }
}
