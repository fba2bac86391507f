/*
 * An AdMob mediation adapter in which AdMob calls initialize and then one load method per ad
 * format. Each load passes the format and the server Bundle to setCPM. setCPM uses
 * extractServerParameter to parse the JSON string stored under "parameter" into a bid price range
 * and an ad unit id, then forwards them to DorvaDor.setCPM. Parsing problems become null and are
 * only logged, so a bad parameter never stops the load from ending in the shared No Fill failure.
 * Version info is built from fixed strings.
 */
package com.dorvador.sdk.mediation.admob.adapter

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

import org.json.JSONObject

/**
 * This adapter never serves an ad. Every load records the server price through DorvaDor.setCPM and
 * then answers with the shared No Fill error.
 */
@Keep
class AdMobDirectCustomAdapter() : Adapter() {

    /**
     * Tags both the log line and every DorvaDor.setCPM call made by this adapter.
     */
    val sdk: SDK = SDK.ADMOB
    /**
     * Code 3 with an empty domain; one instance is shared by every format's load.
     */
    val error = AdError(3, "No Fill", "")

    companion object {
        // Key in the AdMob serverParameters Bundle whose value must be a JSON object string.
        const val KEY_PARAMETER = "parameter"
        // Required key inside that JSON; a missing key makes parsing fail and yields null.
        const val KEY_YIELD_GROUP_BID_PRICE = "yield_group_bid_price_range"
        // Second required key inside the JSON; its value becomes the ad unit id passed to
        // DorvaDor.
        const val KEY_ADUNIT_ID = "adunit_id"
    }

    override fun getVersionInfo(): VersionInfo {
        val versionString = "1.0.0.0"
        val versionDigits = versionString.split(".")
        return if (versionDigits.size >= 4) {
            val major = versionDigits[0].toInt()
            val minor = versionDigits[1].toInt()
            val micro = versionDigits[2].toInt() * 100 + versionDigits[3].toInt()
            VersionInfo(major, minor, micro)
        } else {
            // Reached only when the string has fewer than four dot-separated parts.
            VersionInfo(0, 0, 0)
        }

    }

    override fun getSDKVersionInfo(): VersionInfo {
        val versionString = "1.0.0"
        val versionDigits: List<String> = versionString.split(".")
        // Three parts map directly to major, minor and micro, with no packing.
        return if (versionDigits.size >= 3) {
            val major = versionDigits[0].toInt()
            val minor = versionDigits[1].toInt()
            val micro = versionDigits[2].toInt()
            VersionInfo(major, minor, micro)
        } else {
            VersionInfo(0, 0, 0)
        }
    }

    override fun initialize(
        context: Context,
        initializationCompleteCallback: InitializationCompleteCallback,
        mediationConfigurations: List<MediationConfiguration>
    ) {
        log("AdMob Direct Custom Adapter init called")
        // Flags DorvaDor before reporting success; initialization always succeeds and the
        // mediation configurations are not read.
        DorvaDor.setFromCustomAdapter()
        initializationCompleteCallback.onInitializationSucceeded()
    }

    override fun loadNativeAd(
        configuration: MediationNativeAdConfiguration,
        callback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>
    ) {
        // The price is recorded before the failure is reported, so DorvaDor holds it by the time
        // AdMob moves on.
        setCPM(AdType.NATIVE, configuration.serverParameters, callback)
        callback.onFailure(error)

    }


    override fun loadBannerAd(
        configuration: MediationBannerAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    ) {
        setCPM(AdType.BANNER, configuration.serverParameters, callback)
        callback.onFailure(error)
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
        // Receives the same configuration and callback types as loadRewardedAd; only the
        // REWARDED_INTERSTITIAL tag tells DorvaDor the two formats apart.
        setCPM(
            AdType.REWARDED_INTERSTITIAL,
            configuration.serverParameters,
            callback
        )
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
     * The generic T and M let every format's callback pass through unchanged; the callback itself
     * is never used to report anything here.
     */
    fun <T, M> setCPM(
        adType: AdType,
        params: Bundle,
        callback: MediationAdLoadCallback<T, M>
    ) {
        // Null when the "parameter" key is absent, with no failure reported, or when it is
        // malformed, where the parsing error is only logged.
        val serverParameter = extractServerParameter(params, callback)
        // Safe calls make this print "null" for both values when parsing produced nothing.
        log("load ${adType.value} ad called bidPrice is ${serverParameter?.yieldGroupBidPriceRange} and adUnitId is ${serverParameter?.adUnitId}", sdk.name)
        // With no parsed parameter, DorvaDor is left untouched, but the caller still fails the
        // load with No Fill.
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

// Parses the JSON server parameter; logs the error if it is malformed.
fun <T, M> extractServerParameter(
    serverExtra: Bundle,
    callback: MediationAdLoadCallback<T, M>
): ServerParameter? {
    // runCatching turns a JSONException from invalid JSON or a missing key (getString throws on
    // absent keys) into null instead of an exception escaping to AdMob.
    return runCatching {
        // A missing "parameter" entry makes getString return null, so the let block is skipped and
        // null is returned without anything being logged.
        serverExtra.getString(AdMobDirectCustomAdapter.KEY_PARAMETER)?.let {
            val json = JSONObject(it)
            // Both values are read with getString, which turns JSON numbers into text. For
            // example, {"yield_group_bid_price_range":1.5,"adunit_id":"abc"} gives
            // ServerParameter("1.5", "abc").
            ServerParameter(
                json.getString(AdMobDirectCustomAdapter.KEY_YIELD_GROUP_BID_PRICE),
                json.getString(AdMobDirectCustomAdapter.KEY_ADUNIT_ID)
            )
        }
    }.onFailure {
        // Two log lines: a fixed hint followed by the exception message; the callback is not told
        // about the error.
        log("json parsing error enter parameter correctly")
        log("json parsing error is ${it.message}")
    }.getOrNull()
}
