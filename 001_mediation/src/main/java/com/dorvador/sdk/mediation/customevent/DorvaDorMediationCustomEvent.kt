/*
 * Adapter that the Google Mobile Ads mediation layer calls for this network. It reports fixed
 * adapter and SDK versions and finishes initialization at once after flagging DorvaDor as driven
 * by a custom adapter. Each native, banner or interstitial load becomes a per-format object built
 * from the request configuration, its callback and the ServerParameter read from the request's
 * server parameters. The load methods return without waiting, and results reach the caller only
 * through the callback passed to that object.
 */
package com.dorvador.sdk.mediation.customevent

import android.content.Context
import androidx.annotation.Keep
import com.dorvador.sdk.mediation.DorvaDor
import com.dorvador.sdk.mediation.util.logMessage
import com.dorvador.sdk.mediation.util.sdkLog
import com.google.android.gms.ads.VersionInfo
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper

@Keep
class DorvaDorMediationCustomEvent : Adapter() {
    
    override fun getVersionInfo(): VersionInfo {
        val versionString = "1.0.0.0"
        val versionArray = versionString.split(".")
        if (versionArray.size >= 4) {
            val major = versionArray[0].toInt()
            val minor = versionArray[1].toInt()
            // third and fourth version parts are packed into the micro number
            val micro = versionArray[2].toInt() * 100 + versionArray[3].toInt()
            return VersionInfo(major, minor, micro)
        }
        return VersionInfo(0,0,0)
    }

    override fun getSDKVersionInfo(): VersionInfo {
        val versionString = "1.0.0"
        val versionArray = versionString.split(".")
        // Same parsing with three parts mapped one to one, so "1.0.0" gives 1, 0, 0.
        if (versionArray.size >= 3) {
            return VersionInfo(
                versionArray[0].toInt(),
                versionArray[1].toInt(),
                versionArray[2].toInt()
            )
        }
        return VersionInfo(0,0,0)
    }

    override fun initialize(
        context: Context,
        initializationCompleteCallback: InitializationCompleteCallback,
        mediationConfigurations: List<MediationConfiguration>
    ) {
        logMessage("Custom event init called", "")
        sdkLog("CustomMediationEvent", "Custom event init called")
        // The mediation configurations are not read, and success is reported unconditionally right
        // after the flag is set.
        DorvaDor.setFromCustomAdapter()
        initializationCompleteCallback.onInitializationSucceeded()
    }

    override fun loadNativeAd(
        configuration: MediationNativeAdConfiguration,
        callback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>
    ) {
        // parameter may be null when the Bundle has no usable JSON; it is still passed on, and
        // placement and bidPrice are used only for logging.
        val parameter = extractServerParameter(configuration.serverParameters)
        val placement = parameter?.placementId
        val bidPrice = parameter?.yieldGroupBidPriceRange
        sdkLog("CustomMediationEvent", "load native ad called placement is $placement bidPrice is $bidPrice")
        DorvaDorCustomEventNativeAd(configuration, callback, parameter).loadAd()
    }

    override fun loadBannerAd(
        configuration: MediationBannerAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    ) {
        val parameter = extractServerParameter(configuration.serverParameters)
        val placement = parameter?.placementId
        val bidPrice = parameter?.yieldGroupBidPriceRange
        sdkLog("CustomMediationEvent", "load banner ad called placement is $placement bidPrice is $bidPrice")
        logMessage("load banner ad called placement is $placement bidPrice is $bidPrice")
        DorvaDorCustomEventBannerAd(configuration, callback, parameter).loadAd()
    }

    override fun loadInterstitialAd(
        configuration: MediationInterstitialAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ) {
        val parameter = extractServerParameter(configuration.serverParameters)
        val placement = parameter?.placementId
        val bidPrice = parameter?.yieldGroupBidPriceRange
        sdkLog("CustomMediationEvent", "load interstitial ad called placement is $placement bidPrice is $bidPrice")
        DorvaDorCustomInterstitialAd(configuration, callback, parameter).loadAd()
    }

    /**
     * KEY_PARAMETER names the server-parameter Bundle entry that holds a JSON string; the other
     * two keys name fields inside that JSON, read by extractServerParameter.
     */
    companion object {
        const val KEY_PARAMETER = "parameter"
        const val KEY_PLACEMENT_ID = "placement_id"
        const val KEY_YIELD_GROUP_BID_PRICE = "yield_group_bid_price_range"
    }
}
