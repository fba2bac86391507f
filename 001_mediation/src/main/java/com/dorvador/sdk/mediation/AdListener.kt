/*
 * Receives load outcomes: onFailure with an AdError, or exactly one format-specific callback that
 * hands over the matching Mediation ad object for the format loaded.
 */
package com.dorvador.sdk.mediation

import androidx.annotation.Keep

@Keep
interface AdListener {

    fun onFailure(adError: AdError)
    fun onBannerAdLoaded(ad: MediationBannerAd)
    fun onBannerVideoAdLoaded(ad: MediationBannerVideoAd)
    fun onInterstitialAdLoaded(ad: MediationInterstitialAd)
    fun onRewardedAdLoaded(ad: MediationRewardedAd)
    fun onNativeAdLoaded(ad: MediationNativeAd)
    fun onNativeCustomFormatAdLoaded(ad: MediationNativeCustomFormatAd)
    fun onAppOpenAdLoaded(ad: MediationAppOpenAd)
    fun onVideoAdLoaded(ad: MediationVideoAd)
}
