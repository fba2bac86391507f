/*
 * Connects the mediation Adapter interface to the IronSource and LevelPlay SDKs. initializeSdk
 * first registers one adapter-wide rewarded listener and then starts LevelPlay, reporting the
 * result to the mediation callback. Banner, interstitial and native loads each build a new wrapper
 * that receives the configuration and callback, then call loadAd on it. Rewarded loads are also
 * kept in rewardedAd, because the shared listener forwards every rewarded event to whichever
 * wrapper that field holds when the event fires.
 */
package com.dorvador.sdk.mediation.ironsource

import android.content.Context
import com.dorvador.sdk.mediation.Adapter
import com.dorvador.sdk.mediation.InitializationCompleteCallback
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationConfiguration
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayConfiguration
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.LevelPlayInitListener
import com.unity3d.mediation.LevelPlayInitRequest

class IronSourceAdapter : Adapter {
    /**
     * Null until the first rewarded load, so earlier events are ignored by the ?. calls below.
     * Each loadRewardedAd replaces it, so events from an older rewarded load reach the newest
     * wrapper.
     */
    private var rewardedAd: IronSourceRewardedAd? = null

    /**
     * Passes each rewarded event and its arguments unchanged to the current rewardedAd.
     */
    private val rewardedListener = object : LevelPlayRewardedVideoManualListener {
        override fun onAdOpened(adInfo: AdInfo?) { rewardedAd?.onAdOpened(adInfo) }
        override fun onAdShowFailed(error: IronSourceError?, adInfo: AdInfo?) { rewardedAd?.onAdShowFailed(error, adInfo) }
        override fun onAdClicked(placement: Placement?, adInfo: AdInfo?) { rewardedAd?.onAdClicked(placement, adInfo) }
        override fun onAdRewarded(placement: Placement?, adInfo: AdInfo?) { rewardedAd?.onAdRewarded(placement, adInfo) }
        override fun onAdClosed(adInfo: AdInfo?) { rewardedAd?.onAdClosed(adInfo) }
        override fun onAdReady(adInfo: AdInfo?) { rewardedAd?.onAdReady(adInfo) }
        override fun onAdLoadFailed(error: IronSourceError?) { rewardedAd?.onAdLoadFailed(error) }
    }

    override fun initializeSdk(
        context: Context,
        configuration: MediationConfiguration,
        callback: InitializationCompleteCallback,
    ) {
        // The listener is set only here, so rewarded events are routed only after initializeSdk
        // has run.
        IronSource.setLevelPlayRewardedVideoManualListener(rewardedListener)

        // Lists all four formats this adapter can load.
        val legacyAdFormats = listOf(
            LevelPlay.AdFormat.INTERSTITIAL,
            LevelPlay.AdFormat.REWARDED,
            LevelPlay.AdFormat.BANNER,
            LevelPlay.AdFormat.NATIVE_AD
        )

        // configuration.id serves as the key of the init request.
        val initRequest = LevelPlayInitRequest
            .Builder(configuration.id)
            .withLegacyAdFormats(legacyAdFormats)
            .build()

        LevelPlay.init(context, initRequest, object : LevelPlayInitListener {
            override fun onInitFailed(error: LevelPlayInitError) {
                // Only the error message is passed on, not the LevelPlayInitError object.
                callback.onInitializationFailed(error.errorMessage)
            }

            // The returned LevelPlayConfiguration is not used; success carries no data.
            override fun onInitSuccess(configuration: LevelPlayConfiguration) {
                callback.onInitializationSucceeded()
            }
        })
    }

    override fun loadBannerAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>,
    ) {
        // The adapter keeps no reference to this wrapper; results reach the caller through the
        // callback it was given.
        val ironSourceBannerAd = IronSourceBannerAd(configuration, callback)
        ironSourceBannerAd.loadAd()
    }

    override fun loadInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>,
    ) {
        val ironSourceInterstitialAd = IronSourceInterstitialAd(configuration, callback)
        ironSourceInterstitialAd.loadAd()
    }

    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>,
    ) {
        val ironSourceNativeAd = IronSourceNativeAd(configuration, callback)
        ironSourceNativeAd.loadAd()
    }

    override fun loadRewardedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>,
    ) {
        // Stored, unlike the other formats, because rewardedListener reads this field to route
        // events.
        rewardedAd = IronSourceRewardedAd(configuration, callback)
        rewardedAd?.loadAd()
    }
}
