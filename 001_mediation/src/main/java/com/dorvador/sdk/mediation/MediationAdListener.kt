/*
 * Gives empty bodies to eight AdListener load notifications, one per ad format, so a subclass
 * overrides only the formats it serves and ignores the rest.
 */
package com.dorvador.sdk.mediation

import androidx.annotation.Keep

@Keep
public abstract class MediationAdListener : AdListener {

    override fun onInterstitialAdLoaded(ad: MediationInterstitialAd): Unit {}

    override fun onBannerAdLoaded(ad: MediationBannerAd): Unit {}

    override fun onBannerVideoAdLoaded(ad: MediationBannerVideoAd): Unit {}

    override fun onRewardedAdLoaded(ad: MediationRewardedAd): Unit {}

    override fun onNativeAdLoaded(ad: MediationNativeAd): Unit {}

    override fun onNativeCustomFormatAdLoaded(ad: MediationNativeCustomFormatAd): Unit {}

    override fun onAppOpenAdLoaded(ad: MediationAppOpenAd): Unit {}

    override fun onVideoAdLoaded(ad: MediationVideoAd): Unit {}
}
