/*
 * Defines the contract each mediated ad network implements: set up its SDK with a context,
 * configuration and completion callback, then load ads of each format, with every result reported
 * through a MediationAdLoadCallback typed to the ad that format produces. Interstitial, banner,
 * rewarded and native loads have no default and must be implemented. The other formats default to
 * returning Unit, so an implementation that does not override them never calls the callback.
 */
package com.dorvador.sdk.mediation

import android.content.Context
import androidx.annotation.Keep

/**
 * Marked with Keep so that code shrinking keeps this interface and its members.
 */
@Keep
interface Adapter {
  fun initializeSdk(
    context: Context,
    configuration: MediationConfiguration,
    callback: InitializationCompleteCallback
  )

  fun loadInterstitialAd(
    configuration: MediationAdConfiguration,
    callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
  )

  fun loadBannerAd(
    configuration: MediationAdConfiguration,
    callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
  )

  /**
   * Default does nothing and never calls the callback, so a caller waiting on it gets neither an
   * ad nor a failure.
   */
  fun loadBannerVideoAd(
    configuration: MediationAdConfiguration,
    callback: MediationAdLoadCallback<MediationBannerVideoAd, MediationCallback>
  ) =
    Unit

  fun loadRewardedAd(
    configuration: MediationAdConfiguration,
    callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
  )

  /**
   * Delivers the same MediationRewardedAd type as loadRewardedAd.
   */
  fun loadRewardedInterstitialAd(
    configuration: MediationAdConfiguration,
    callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
  ) =
    Unit

  fun loadNativeAd(
    configuration: MediationAdConfiguration,
    callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
  )

  fun loadUnifiedAd(
    configuration: MediationAdConfiguration,
    callback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
  ) =
    Unit

  fun loadNativeCustomFormatAd(
    configuration: MediationAdConfiguration,
    callback: MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback>
  ) =
    Unit

  fun loadAppOpenAd(
    configuration: MediationAdConfiguration,
    callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
  ) =
    Unit

  /**
   * Delivers MediationAppOpenAd, as loadAppOpenAd does.
   */
  fun loadUnifiedAoiAd(
    configuration: MediationAdConfiguration,
    callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
  ) =
    Unit

  fun loadVideoAd(
    configuration: MediationAdConfiguration,
    callback: MediationAdLoadCallback<MediationVideoAd, MediationCallback>
  ) =
    Unit

  fun loadNativeRewardAd(
    configuration: MediationAdConfiguration,
    callback: MediationAdLoadCallback<MediationNativeRewardAd, MediationCallback>
  ) =
    Unit

  fun loadCarouselBannerAd(
    configuration: MediationAdConfiguration,
    callback: MediationAdLoadCallback<MediationCarouselBannerAd, MediationCallback>
  ) =
    Unit

  fun loadCarouselNativeAd(
    configuration: MediationAdConfiguration,
    callback: MediationAdLoadCallback<MediationCarouselNativeAd, MediationCallback>
  ) =
    Unit
}
