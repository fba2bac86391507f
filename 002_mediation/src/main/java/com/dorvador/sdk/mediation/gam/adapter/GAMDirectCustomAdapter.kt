/*
 * Acts as a Google Mobile Ads mediation adapter that never serves an ad. Each load call reads a
 * JSON string from the server parameters and passes its bid price and ad unit id to
 * DorvaDor.setCPM, tagged with the ad format and SDK.GAM. It then fails the load with the shared
 * no-fill error. Initialization flags DorvaDor and reports success at once. Parsing is done by
 * extractServerParameter, which returns null on missing or bad input so that nothing is recorded.
 */
package com.dorvador.sdk.mediation.gam.adapter

import android.content.Context
import android.os.Bundle

import androidx.annotation.Keep

import com.dorvador.sdk.mediation.DorvaDor
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.util.log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.VersionInfo
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationAppOpenAd
import com.google.android.gms.ads.mediation.MediationAppOpenAdCallback
import com.google.android.gms.ads.mediation.MediationAppOpenAdConfiguration
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper

/**
 *
 * Custom adapter for Google Ad Manager mediation. It records the bid price and ad unit id
 * from the server parameters and then always reports no fill.
 *
 */
@Keep
class GAMDirectCustomAdapter : Adapter() {

    /**
     * KEY_PARAMETER names the Bundle entry that holds a JSON string; the other two keys are field
     * names inside that JSON.
     */
    companion object {
        const val KEY_PARAMETER = "parameter"
        const val KEY_YIELD_GROUP_BID_PRICE = "yield_group_bid_price_range"
        const val KEY_ADUNIT_ID = "adunit_id"
    }

    /**
     * Passed to DorvaDor.setCPM as the source SDK, and its name is used as the tag of the load
     * log.
     */
    val sdk = SDK.GAM
    /**
     * One error instance is shared by every load method; code 3 matches
     * AdRequest.ERROR_CODE_NO_FILL.
     */
    val error = AdError(3, "No Fill", "")

    /**
     * The context and mediationConfigurations are not read; initialization cannot fail here.
     */
    override fun initialize(
        context: Context,
        initializationCompleteCallback: InitializationCompleteCallback,
        mediationConfigurations: List<MediationConfiguration>
    ) {
        "GAM Direct Custom Adapter init called".log()
        // Runs before the success callback, so the DorvaDor flag is already set when the SDK
        // learns initialization finished.
        DorvaDor.setFromCustomAdapter()
        initializationCompleteCallback.onInitializationSucceeded()
    }

    override fun loadNativeAd(
        configuration: MediationNativeAdConfiguration,
        callback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>
    ) = configuration.serverParameters.run {
        // The price is handed to DorvaDor before the failure is reported, so it is recorded by the
        // time mediation moves past this adapter; this format never fills.
        setCPM(AdType.NATIVE, this, callback)
        callback.onFailure(error)
    }

    /**
     * Same record-then-fail sequence as loadNativeAd; only the AdType differs.
     */
    override fun loadBannerAd(
        configuration: MediationBannerAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    ) = configuration.serverParameters.run {
        setCPM(AdType.BANNER, this, callback)
        callback.onFailure(error)
    }

    override fun loadInterstitialAd(
        configuration: MediationInterstitialAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ) = configuration.serverParameters.run {
        setCPM(AdType.INTERSTITIAL, this, callback)
        callback.onFailure(error)
    }

    /**
     * Uses the rewarded configuration and callback types but records REWARDED_INTERSTITIAL,
     * keeping its price apart from plain rewarded loads.
     */
    override fun loadRewardedInterstitialAd(
        configuration: MediationRewardedAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ) = configuration.serverParameters.run {
        setCPM(AdType.REWARDED_INTERSTITIAL, this, callback)
        callback.onFailure(error)
    }

    override fun loadRewardedAd(
        configuration: MediationRewardedAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ) = configuration.serverParameters.run {
        setCPM(AdType.REWARDED, this, callback)
        callback.onFailure(error)
    }

    override fun loadAppOpenAd(
        configuration: MediationAppOpenAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationAppOpenAdCallback>
    ) = configuration.serverParameters.run {
        setCPM(AdType.APP_OPEN, this, callback)
        callback.onFailure(error)
    }

    /**
     * Splits the fixed "1.0.0" into major, minor and micro, giving VersionInfo(1, 0, 0); fewer
     * than three parts falls back to 0.0.0.
     */
    override fun getSDKVersionInfo() = "1.0.0".split(".").run {
        if (this.size >= 3)
            VersionInfo(
                Integer.parseInt(this[0]),
                Integer.parseInt(this[1]),
                Integer.parseInt(this[2])
            )
        else
            VersionInfo(0, 0, 0)
    }

    override fun getVersionInfo() = "1.0.0.0".split(".").run {
        if (this.size >= 4)
            VersionInfo(
                Integer.parseInt(this[0]),
                Integer.parseInt(this[1]),
                (Integer.parseInt(this[2]) * 100) + Integer.parseInt(this[3])
            )
        else
            VersionInfo(0, 0, 0)
    }

    /**
     * Method to set bid price from here
     */
    fun <T, M> setCPM(
        adType: AdType,
        params: Bundle,
        callback: MediationAdLoadCallback<T, M>
    ) {
        // Yields a ServerParameter, or null when the parameter entry is absent or its JSON lacks a
        // key.
        extractServerParameter(params, callback).run {
            // With a null result both values print as "null", so a failed parse still leaves a
            // load log line.
            log("load ${adType.value} ad called bidPrice is ${this?.yieldGroupBidPriceRange} and adUnitId is ${this?.adUnitId}", sdk.name)
            // The price string is passed through unparsed; nothing is recorded when parsing
            // returned null.
            this?.let { DorvaDor.setCPM(it.yieldGroupBidPriceRange, adType, sdk, it.adUnitId) }
        }
    }
}
