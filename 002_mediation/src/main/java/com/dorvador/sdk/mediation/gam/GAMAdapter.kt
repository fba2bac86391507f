/*
 * Bridges the mediation layer's Adapter interface to Google Mobile Ads. It configures and starts
 * the GMA SDK, then turns each load request into a format-specific GAM loader object and starts
 * its load. Every loader is kept in a per-format map keyed by ad unit id. setAdeCPM later uses
 * those maps to push an eCPM onto the loader for that id, so an eCPM only reaches a loader that an
 * earlier load call created. A new load for the same id replaces the previous entry, and nothing
 * here ever removes entries.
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
import com.dorvador.sdk.mediation.util.log
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.InitializationStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Keep
class GAMAdapter : Adapter {
    /**
     * Each map holds only the latest loader per ad unit id; they are plain mutable maps with no
     * locking around reads or writes.
     */
    private val bannerAdMap = mutableMapOf<String, GAMBannerAd>()
    /**
     * Unified loaders receive eCPM updates for both BANNER and NATIVE in setAdeCPM.
     */
    private val unifiedAdMap = mutableMapOf<String, GAMUnifiedAdLoader>()
    /**
     * Shared by loadNativeAd and loadNativeCustomFormatAd, so a custom-format load for an id
     * replaces a native loader stored under the same id, and the other way round.
     */
    private val nativeAdMap = mutableMapOf<String, GAMNativeAdLoader>()
    private val interstitialAdMap = mutableMapOf<String, GAMInterstitialAd>()
    private val rewardedAdMap = mutableMapOf<String, GAMRewardedAd>()
    private val rewardedInterstitialAdMap = mutableMapOf<String, GAMRewardedInterstitialAd>()
    private val appOpenAdMap = mutableMapOf<String, GamAppOpenAd>()
    /**
     * Unified app-open/interstitial loaders receive eCPM updates for both INTERSTITIAL and
     * APP_OPEN.
     */
    private val unifiedAOIAdMap = mutableMapOf<String, GAMUnifiedAoiAd>()
    /**
     * Sets eCPM on whichever loaders are stored for adUnitId under the given type; a missing entry
     * is skipped by the safe calls, so calling this before the matching load does nothing. For
     * BANNER with id "u1" present in both bannerAdMap and unifiedAdMap, both receive the value.
     */
    fun setAdeCPM(eCPM: Double, adType: AdType, adUnitId: String) {
        "setting eCPM $eCPM for adUnit $adUnitId".log()
        when (adType) {
            AdType.BANNER -> {
                bannerAdMap[adUnitId]?.eCPM = eCPM
                unifiedAdMap[adUnitId]?.eCPM = eCPM
            }

            AdType.NATIVE -> {
                // Native loaders expose eCPM through their ad; while ad is null the update is
                // dropped.
                nativeAdMap[adUnitId]?.ad?.eCPM = eCPM
                unifiedAdMap[adUnitId]?.eCPM = eCPM
            }

            AdType.INTERSTITIAL -> {
                interstitialAdMap[adUnitId]?.eCPM = eCPM
                unifiedAOIAdMap[adUnitId]?.eCPM = eCPM
            }

            // Rewarded and rewarded-interstitial have no unified counterpart, so only one map is
            // touched.
            AdType.REWARDED -> {
                rewardedAdMap[adUnitId]?.eCPM = eCPM
            }

            // Any AdType not listed falls into the empty else branch and is ignored.
            AdType.REWARDED_INTERSTITIAL -> {
                rewardedInterstitialAdMap[adUnitId]?.eCPM = eCPM
            }

            AdType.APP_OPEN -> {
                appOpenAdMap[adUnitId]?.eCPM = eCPM
                unifiedAOIAdMap[adUnitId]?.eCPM = eCPM
            }

            else -> {}
        }
    }

    override fun initializeSdk(
        context: Context,
        configuration: MediationConfiguration,
        callback: InitializationCompleteCallback,
    ) {
        // When a content rating is configured, the global GMA request configuration is replaced
        // with that max rating and with both the child-directed and under-age-of-consent tags set
        // to true; without a rating the request configuration is left as it is.
        configuration.contentRating?.let { maxAdContentRating ->
            MobileAds.setRequestConfiguration(
                RequestConfiguration.Builder().apply {
                    setMaxAdContentRating(maxAdContentRating)
                    setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                    setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE)

                }.build()
            )
            log(maxAdContentRating, "Setting Content Rating :")
        }
        // For custom-adapter setups GMA is not initialized here and success is reported at once;
        // otherwise MobileAds.initialize runs in a coroutine on the IO dispatcher and success is
        // reported from its completion listener.
        if (configuration.fromCustomAdapter)
            callback.onInitializationSucceeded()
        else CoroutineScope(Dispatchers.IO).launch {
            MobileAds.initialize(context) { initializationStatus ->
                onSdkInitialized(callback, initializationStatus)
            }
        }
    }

    private fun onSdkInitialized(
        callback: InitializationCompleteCallback,
        initializationStatus: InitializationStatus?,
    ) {
        // Success is reported whatever the per-adapter states are; those states are only logged
        // afterwards, read from the SDK's current status.
        callback.onInitializationSucceeded()
        MobileAds.getInitializationStatus()?.adapterStatusMap?.forEach { (name, adapterStatus) ->
            log(adapterStatus.initializationState.name, name)
        }
    }

    override fun loadBannerAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>,
    ) {
        // Because also runs loadAd before the assignment, the loader enters the map only after
        // loadAd returns; an eCPM set during loadAd itself would find the previous entry or none.
        bannerAdMap[configuration.adUnitId] =
            GAMBannerAd(configuration, callback).also {
                it.loadAd()
                configuration.adUnitId.log()
            }
    }

    override fun loadInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>,
    ) {
        interstitialAdMap[configuration.adUnitId] =
            GAMInterstitialAd(configuration, callback).also {
                it.loadAd()
            }
    }

    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>,
    ) {
        // The native loader is built without arguments and receives configuration and callback in
        // the load call instead.
        nativeAdMap[configuration.adUnitId] = GAMNativeAdLoader().also {
            it.loadNativeAd(configuration, callback)
        }
    }

    override fun loadRewardedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>,
    ) {
        rewardedAdMap[configuration.adUnitId] =
            GAMRewardedAd(configuration, callback).also {
                it.loadAd()
            }
    }

    override fun loadRewardedInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>,
    ) {
        rewardedInterstitialAdMap[configuration.adUnitId] =
            GAMRewardedInterstitialAd(configuration, callback).also {
                it.loadAd()
            }
    }

    override fun loadUnifiedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
    ) {
        // The interface's default implementation runs before the GAM loader is created, stored and
        // started.
        super.loadUnifiedAd(configuration, callback)
        unifiedAdMap[configuration.adUnitId] = GAMUnifiedAdLoader(
            configuration, callback
        ).also {
            it.loadUnifiedAd()
        }
    }

    override fun loadNativeCustomFormatAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback>,
    ) {
        super.loadNativeCustomFormatAd(configuration, callback)
        nativeAdMap[configuration.adUnitId] =
            GAMNativeAdLoader().also {
                it.loadNativeCustomFormatAd(configuration, callback)
            }

    }

    override fun loadAppOpenAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
    ) {
        super.loadAppOpenAd(configuration, callback)
        appOpenAdMap[configuration.adUnitId] = GamAppOpenAd(
            configuration, callback
        ).also {
            it.loadAd()
        }
    }

    override fun loadUnifiedAoiAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
    ) {
        super.loadUnifiedAoiAd(configuration, callback)
        unifiedAOIAdMap[configuration.adUnitId] = GAMUnifiedAoiAd(
            configuration, callback
        ).also {
            it.loadAd()
        }
    }

    override fun loadBannerVideoAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerVideoAd, MediationCallback>
    ) {
        // Banner video and video ads only delegate to the interface default; no loader is stored,
        // so setAdeCPM has nothing to update for them.
        super.loadBannerVideoAd(configuration, callback)
    }

    override fun loadVideoAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationVideoAd, MediationCallback>
    ) {
        super.loadVideoAd(configuration, callback)
    }

}
