/*
 * Receives the Amazon bid result for a rewarded ad. When the partner is "GAM", it copies the bid's
 * video custom params and then the configuration's targeting into an Ad Manager request, and loads
 * an interstitial whose result goes to RewardedAdLoadListener. Any other partner reports load
 * failure 305 to the rewarded ad's callback. A failed Amazon bid falls back to
 * GAMRewardedInterstitialAd with the same configuration and callback, without Amazon targeting.
 */
package com.dorvador.sdk.mediation.amazon

import com.dorvador.internal.obfuscated.AdFailureReporter
import com.dorvador.sdk.mediation.gam.GAMRewardedInterstitialAd
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdResponse
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd

internal class RewardedBidCallback(private val rewardedAd: AmazonRewardedAd) : DTBAdCallback {
    override fun onSuccess(p0: DTBAdResponse) {
        // The match is on the exact string "GAM", so a null, lowercase or other value takes the
        // else branch.
        when (rewardedAd.mediationAdConfiguration.mmPartner) {
            "GAM" -> {
                val admRequest = AdManagerAdRequest.Builder()

                p0.defaultVideoAdsRequestCustomParams.forEach { (k, v) ->
                    admRequest.addCustomTargeting(k, v)
                }

                // Custom targeting of the configuration is added after the Amazon bid values
                rewardedAd.mediationAdConfiguration.customTargetingValues?.forEach {
                    admRequest.addCustomTargeting(it.key, it.value as List<String>)
                }

                // Load a Google AdManager ad using Amazon targeting data
                val adListener =
                    RewardedAdLoadListener(rewardedAd, p0)
                // The listener keeps the Amazon response p0 so that the matching eCPM can be found
                // once the ad has loaded.
                AdManagerInterstitialAd.load(
                    rewardedAd.mediationAdConfiguration.context,
                    rewardedAd.mediationAdConfiguration.adUnitId,
                    admRequest.build(),
                    adListener
                )
            }
            else -> {
                AdFailureReporter.notifyLoadFailure(
                    305,
                    "Bidder partner undefined or unsupported",
                    rewardedAd.callback
                )
            }
        }
    }

    /**
     * The Amazon error is not inspected, so every bid failure takes the same fallback.
     */
    override fun onFailure(p0: AdError) {
        GAMRewardedInterstitialAd(
            rewardedAd.mediationAdConfiguration, rewardedAd.callback
        ).loadAd()
    }
}
