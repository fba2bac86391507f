/*
 * Registers as a Google Mobile Ads mediation adapter. Each of its six load methods reports the
 * server-parameter bid price through setCPM, then fails the load. setCPM parses the
 * configuration's server-parameter Bundle with extractServerParameter, logs the result, and
 * forwards the price and ad unit to DorvaDor.setCPM only when parsing succeeded. The version
 * methods parse fixed strings instead of reading any installed SDK.
 */
package com.dorvador.sdk.mediation.admob.adapter

import android.content.Context
import android.os.Bundle

import androidx.annotation.Keep

import com.dorvador.sdk.mediation.DorvaDor
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.util.logMessage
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
 * Custom adapter that never serves an ad. Each load passes the server parameter's bid price and ad
 * unit to DorvaDor, then answers with the shared No Fill error.
 */
@Keep
@Suppress("unused")
class AdMobDirectCustomAdapter : Adapter(){

    companion object {
        /**
         * Bundle key whose string value is a JSON object. The next two keys are field names inside
         * that JSON, and extractServerParameter requires both of them.
         */
        const val KEY_PARAMETER = "parameter"
        const val KEY_YIELD_GROUP_BID_PRICE = "yield_group_bid_price_range"
        const val KEY_ADUNIT_ID = "adunit_id"
    }

    val sdk = SDK.ADMOB

    /**
     * One instance is shared by all six load methods, so all of them report the same code 3 No
     * Fill error.
     */
    val error = AdError(3, "No Fill", "")


    override fun loadNativeAd(
        configuration: MediationNativeAdConfiguration,
        callback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>
    ) {
        // setCPM runs before the failure, so a parsed bid price is handed over before the load
        // ends.
        setCPM(AdType.NATIVE, configuration.serverParameters, callback)
        callback.onFailure(error)
    }

    override fun initialize(
        context: Context,
        initializationCompleteCallback: InitializationCompleteCallback,
        mediationConfigurations: List<MediationConfiguration>
    ) {
        logMessage("AdMob Direct Custom Adapter init called", "")
        // Marks DorvaDor as reached through this adapter. Initialization always reports success.
        DorvaDor.setFromCustomAdapter()
        initializationCompleteCallback.onInitializationSucceeded()
    }

    override fun loadBannerAd(
        configuration: MediationBannerAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    ) {
        setCPM(AdType.BANNER, configuration.serverParameters, callback)
        callback.onFailure(error)
    }

    override fun getVersionInfo(): VersionInfo {
        val versionStr = "1.0.0.0".split(".")

        // Fewer than four parts falls back to 0.0.0; a non-numeric part would throw from toInt
        // instead.
        return if (versionStr.size >= 4) {
            val major = versionStr[0].toInt()
            val minor = versionStr[1].toInt()
            val micro = versionStr[2].toInt() * 100 + versionStr[3].toInt()
            VersionInfo(major, minor, micro);
        } else {
            VersionInfo(0, 0, 0)
        }
    }
    override fun getSDKVersionInfo(): VersionInfo {
        // The SDK version maps its three parts directly, giving (1, 0, 0) for this string.
        val versionStr = "1.0.0".split(".")

        return if (versionStr.size >= 3) {
            val major = versionStr[0].toInt()
            val minor = versionStr[1].toInt()
            val micro = versionStr[2].toInt()
            VersionInfo(major, minor, micro)
        } else {
            VersionInfo(0, 0, 0)
        }
    }

    override fun loadInterstitialAd(
        configuration: MediationInterstitialAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ) {
        setCPM(AdType.INTERSTITIAL, configuration.serverParameters, callback)
        callback.onFailure(error)
    }

    override fun loadRewardedInterstitialAd(
        configuration: MediationRewardedAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ) {
        // The configuration and callback are the rewarded types, but the value is tagged
        // REWARDED_INTERSTITIAL for DorvaDor and the log.
        setCPM(AdType.REWARDED_INTERSTITIAL, configuration.serverParameters, callback)
        callback.onFailure(error)
    }

    override fun loadRewardedAd(
        configuration: MediationRewardedAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ) {
        setCPM(AdType.REWARDED, configuration.serverParameters, callback)
        callback.onFailure(error)
    }

    override fun loadAppOpenAd(
        configuration: MediationAppOpenAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationAppOpenAdCallback>
    ) {
        setCPM(AdType.APP_OPEN, configuration.serverParameters, callback)
        callback.onFailure(error)
    }

    /**
     * The log line is always written, with nulls when parsing failed. DorvaDor.setCPM runs only when
     * a ServerParameter was parsed.
     */
    fun <T, M> setCPM(
        adType: AdType,
        params: Bundle,
        callback: MediationAdLoadCallback<T, M>
    ) {
        // Null either when the parameter key is absent or when its JSON could not be parsed.
        val serverParameter = extractServerParameter(params, callback)
        val adTypeName = adType.value
        // Both are null when parsing returned null, and the log line then prints null for each.
        val bidPrice = serverParameter?.yieldGroupBidPriceRange
        val adUnitId = serverParameter?.adUnitId
        logMessage(
            "load $adTypeName ad called bidPrice is $bidPrice and adUnitId is $adUnitId",
            sdk.name
        )
        // Skipped for a missing or invalid parameter, so DorvaDor is told nothing about that load.
        if (serverParameter != null) {
            DorvaDor.setCPM(
                serverParameter.yieldGroupBidPriceRange,
                adType,
                sdk,
                serverParameter.adUnitId
            )
        }
    }
}
