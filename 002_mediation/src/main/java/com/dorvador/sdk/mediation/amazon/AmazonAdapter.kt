/*
 * Connects the mediation layer to the Amazon ads SDK. initializeSdk registers the app using
 * configuration.id and turns off testing, logging and geolocation. It then reports success
 * straight away, whatever the SDK does. Each load call builds a new object for that format and
 * starts its load, and the adapter keeps no state between requests. Native requests fail at once
 * through the error reporter, so the callback gets a failure rather than an ad.
 */
package com.dorvador.sdk.mediation.amazon

import android.content.Context
import com.dorvador.internal.obfuscated.AdErrorReporter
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
import com.dorvador.sdk.mediation.MediationUnifiedAd
import com.amazon.device.ads.AdRegistration

class AmazonAdapter() : Adapter {
  override fun initializeSdk(
    context: Context,
    configuration: MediationConfiguration,
    callback: InitializationCompleteCallback
  ) {
    // The application context is passed so the SDK registration does not keep a reference to an
    // Activity context.
    AdRegistration.getInstance(configuration.id, context.applicationContext)
    AdRegistration.enableTesting(false)
    AdRegistration.enableLogging(false)
    AdRegistration.useGeoLocation(false)
    // Success is reported in the same call, without waiting for any result from the SDK.
    callback.onInitializationSucceeded()
  }

  override fun loadBannerAd(
    configuration: MediationAdConfiguration,
    callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
  ) {
    // A new banner object is created for each request, so no load state is shared between
    // requests.
    AmazonBannerAd(configuration, callback).loadAd()
  }

  override fun loadInterstitialAd(
    configuration: MediationAdConfiguration,
    callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
  ) {
    AmazonInterstitialAd(configuration, callback).loadAd()
  }

  /**
   * Amazon mediation adapter doesn't support native ad
   */
  override fun loadNativeAd(
    configuration: MediationAdConfiguration,
    callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
  ) {
    // Code 5 goes back through the same load callback, so callers treat this like any other failed
    // load.
    AdErrorReporter.report(5, "Amazon sdk doesn't supports native ad", callback)
  }

  override fun loadUnifiedAd(
    configuration: MediationAdConfiguration,
    callback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
  ) {
    // Unified ads go through a loader object rather than a per-format ad object like the other
    // formats.
    AmazonUnifiedAdLoader(configuration, callback).loadUnifiedAd()
  }

  override fun loadRewardedAd(
    configuration: MediationAdConfiguration,
    callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
  ) {
    AmazonRewardedAd(configuration, callback).loadAd()
  }
}
