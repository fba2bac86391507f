/*
 * Acts as a Google Mobile Ads mediation adapter whose load methods serve only to hand a
 * server-configured bid price to DorvaDor. Each load method passes its configuration's server
 * parameter bundle to setCPM. setCPM calls the top-level extractServerParameter to read the JSON
 * string under the "parameter" key into a ServerParameter, logs the result, and forwards the
 * price, ad type, the fixed GAM sdk value and the ad unit id to DorvaDor.setCPM. Only after that
 * does the load method fail the callback with the shared no-fill error. Initialization flags
 * DorvaDor as driven from a custom adapter and reports success.
 */
package com.dorvador.sdk.mediation.gam.adapter

import android.content.Context
import android.os.Bundle

import androidx.annotation.Keep

import com.dorvador.sdk.mediation.DorvaDor
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.util.logMessage
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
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
 * Every load request records the bid price from the server parameters with DorvaDor and then always
 * reports no fill, so this adapter never returns an ad.
 */
@Keep
class GAMDirectCustomAdapter : Adapter() {

    /**
     * Fixed to SDK.GAM; it goes with every price reported to DorvaDor, and its name is the log
     * tag.
     */
    val sdk: SDK = SDK.GAM
    /**
     * One error instance is shared by every load method; it carries the no-fill request error code
     * and an empty domain string.
     */
    val error: AdError = AdError(
        AdRequest.ERROR_CODE_NO_FILL,
        "No Fill",
        ""
    )

    override fun initialize(
        context: Context,
        initializationCompleteCallback: InitializationCompleteCallback,
        mediationConfigurations: List<MediationConfiguration>
    ) {
        logMessage("GAM Direct Custom Adapter init called", "")
        // Flags DorvaDor before reporting success. Initialization always succeeds, whatever
        // configurations are passed.
        DorvaDor.setFromCustomAdapter()
        initializationCompleteCallback.onInitializationSucceeded()
    }

    override fun getVersionInfo(): VersionInfo {
        val versionString = "1.0.0.0"
        val splits = versionString.split(".")

        if (splits.size >= 4) {
            return VersionInfo(
                splits[0].toInt(),
                splits[1].toInt(),
                (splits[2].toInt() * 100) + splits[3].toInt()
            )
        }
        // Fallback for a string with fewer than four parts, which the fixed string above never
        // triggers.
        return VersionInfo(0, 0, 0)
    }

    override fun getSDKVersionInfo(): VersionInfo {
        val versionString = "1.0.0"
        val splits = versionString.split(".")

        if (splits.size >= 3) {
            // The SDK version maps part for part onto major, minor and micro, so "1.0.0" becomes
            // 1, 0, 0.
            return VersionInfo(
                splits[0].toInt(),
                splits[1].toInt(),
                splits[2].toInt()
            )
        }
        return VersionInfo(0, 0, 0)
    }

    override fun loadBannerAd(
        configuration: MediationBannerAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    ) {
        // setCPM finishes before onFailure, so the price has already been handed to DorvaDor when
        // the mediation layer sees the no-fill.
        setCPM(AdType.BANNER, configuration.serverParameters, callback)
        callback.onFailure(error)
    }

    override fun loadInterstitialAd(
        configuration: MediationInterstitialAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ) {
        setCPM(
            AdType.INTERSTITIAL,
            configuration.serverParameters,
            callback
        )
        callback.onFailure(error)
    }

    override fun loadRewardedInterstitialAd(
        configuration: MediationRewardedAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ) {
        // Rewarded interstitial shares the rewarded configuration and callback types but is
        // reported under its own AdType.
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
        setCPM(
            AdType.APP_OPEN,
            configuration.serverParameters,
            callback
        )
        callback.onFailure(error)
    }

    override fun loadNativeAd(
        configuration: MediationNativeAdConfiguration,
        callback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>
    ) {
        setCPM(AdType.NATIVE, configuration.serverParameters, callback)
        callback.onFailure(error)
    }

    // Logs the parsed server parameters and, when present, passes the bid price to DorvaDor.
    fun <T, M> setCPM(
        adType: AdType,
        params: Bundle,
        callback: MediationAdLoadCallback<T, M>
    ) {
        // Null here covers both a missing "parameter" key and a parse failure, and the two cases
        // are not told apart.
        val serverParameter = extractServerParameter(params, callback)
        // When extraction fails, both values print as "null", which is the only trace this method
        // leaves.
        logMessage(
            "load ${adType.value} ad called bidPrice is ${serverParameter?.yieldGroupBidPriceRange} and adUnitId is ${serverParameter?.adUnitId}",
            sdk.name
        )
        // A missing or unparsable parameter only logs here, and DorvaDor is not told anything.
        if (serverParameter != null) {
            // The price goes through as the raw string from the JSON, and no numeric parsing
            // happens here.
            DorvaDor.setCPM(
                serverParameter.yieldGroupBidPriceRange,
                adType,
                sdk,
                serverParameter.adUnitId
            )
        }
    }

    /**
     * The first key is read from the Bundle, and the other two from the JSON object stored under
     * it.
     */
    companion object {
        const val KEY_PARAMETER = "parameter"
        const val KEY_YIELD_GROUP_BID_PRICE = "yield_group_bid_price_range"
        const val KEY_ADUNIT_ID = "adunit_id"
    }
}

/**
 * Returns null without calling the callback when the "parameter" key is absent. If the JSON is
 * malformed or lacks either key, it logs the parsing error and returns null without calling the
 * callback, leaving the caller to report the single load failure.
 */
fun <T, M> extractServerParameter(
    serverExtra: Bundle,
    callback: MediationAdLoadCallback<T, M>
): ServerParameter? {
    // The try covers malformed JSON and a missing key, because JSONObject's constructor and
    // getString throw JSONException in those cases.
    try {
        val parameter = serverExtra.getString(GAMDirectCustomAdapter.KEY_PARAMETER)
        // A present string is parsed, while a missing key skips the block and falls through to the
        // null return.
        parameter?.let {
            val json = JSONObject(parameter)
            val bidPrice: String = json.getString(GAMDirectCustomAdapter.KEY_YIELD_GROUP_BID_PRICE)
            val adUnitId: String = json.getString(GAMDirectCustomAdapter.KEY_ADUNIT_ID)
            // This returns from the whole function from inside the lambda because let is inline;
            // both fields are always given, so the adUnitId default is never used here.
            return ServerParameter(bidPrice, adUnitId)
        }
    } catch (t: Throwable) {
        // Throwable is caught, so any error while parsing ends in null instead of propagating into
        // the load method.
        logMessage("json parsing error enter parameter correctly")
        logMessage("json parsing error is ${t.message}")
    }
    return null
}
