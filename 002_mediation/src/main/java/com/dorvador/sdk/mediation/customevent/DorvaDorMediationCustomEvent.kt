/*
 * Connects Google Mobile Ads mediation to the DorvaDor SDK as a custom adapter. Setup is reported
 * as done as soon as the SDK has been told the adapter is in use. Each load call for a native,
 * banner or interstitial ad follows the same path. It parses the server parameters, logs the
 * placement and bid price range, and builds a loader for that format. That loader gets the
 * configuration, the callback and the parsed parameters, and then its loadAd is called.
 */
package com.dorvador.sdk.mediation.customevent

import android.content.Context

import androidx.annotation.Keep

import com.dorvador.sdk.mediation.DorvaDor
import com.dorvador.sdk.mediation.util.log
import com.dorvador.sdk.mediation.util.sdkDebugLog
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
public class DorvaDorMediationCustomEvent :
  Adapter() {

  override fun getVersionInfo(): VersionInfo {
      val versionString = "1.0.0.0"
      val split = versionString.split(".").toTypedArray()
      if (split.size >= 4) {
        val major = split[0].toInt()
        val minor = split[1].toInt()
        val micro = split[2].toInt() * 100 + split[3].toInt()
        return VersionInfo(major, minor, micro)
      }
      return VersionInfo(0, 0, 0)
    }

  /**
   * The SDK version maps its three parts directly, so "1.0.0" becomes (1, 0, 0). A string with
   * fewer than three parts gives (0, 0, 0).
   */
  override fun getSDKVersionInfo(): VersionInfo {
      val versionString = "1.0.0"
      val split = versionString.split(".").toTypedArray()
      if (split.size >= 3) {
        val major = split[0].toInt()
        val minor = split[1].toInt()
        val micro = split[2].toInt()
        return VersionInfo(major, minor, micro)
      }
      return VersionInfo(0, 0, 0)
    }

  override fun initialize(
    context: Context,
    initializationCompleteCallback: InitializationCompleteCallback,
    mediationConfigurations: List<MediationConfiguration>
  ) {
    log("Custom event init called")
    sdkDebugLog("CustomMediationEvent", "Custom event init called")
    // Success is reported right after this call returns, without waiting on any other setup step,
    // and the mediation configurations are not read.
    DorvaDor.setFromCustomAdapter()
    initializationCompleteCallback.onInitializationSucceeded()
  }

  override fun loadNativeAd(
    configuration: MediationNativeAdConfiguration,
    callback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>
  ) {
    // The result is null when the "parameter" entry is missing or cannot be parsed. It is still
    // passed to the loader as null, and the log line prints "null" for both fields.
    val param = extractServerParameter(configuration.serverParameters)
    sdkDebugLog(
      "CustomMediationEvent",
      "load native ad called placement is ${param?.placementId} bidPrice is ${param?.yieldGroupBidPriceRange}"
    )
    DorvaDorCustomEventNativeAd(configuration, callback, param).loadAd()
  }

  override fun loadBannerAd(
    configuration: MediationBannerAdConfiguration,
    callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
  ) {
    val param = extractServerParameter(configuration.serverParameters)
    sdkDebugLog(
      "CustomMediationEvent",
      "load banner ad called placement is ${param?.placementId} bidPrice is ${param?.yieldGroupBidPriceRange}"
    )
    log("load banner ad called placement is ${param?.placementId} bidPrice is ${param?.yieldGroupBidPriceRange}")

    DorvaDorCustomEventBannerAd(configuration, callback, param).loadAd()
  }

  override fun loadInterstitialAd(
    configuration: MediationInterstitialAdConfiguration,
    callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
  ) {
    val param = extractServerParameter(configuration.serverParameters)
    sdkDebugLog(
      "CustomMediationEvent",
      "load interstitial ad called placement is ${param?.placementId} bidPrice is ${param?.yieldGroupBidPriceRange}"
    )
    DorvaDorCustomInterstitialAd(configuration, callback, param).loadAd()
  }

  /**
   * KEY_PARAMETER is the Bundle key that holds a JSON string. The other two keys name fields
   * inside that JSON, and extractServerParameter reads them.
   */
  companion object {
    internal const val KEY_PARAMETER = "parameter"
    internal const val KEY_PLACEMENT_ID = "placement_id"
    internal const val KEY_YIELD_GROUP_BID_PRICE = "yield_group_bid_price_range"
  }
}
