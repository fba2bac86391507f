/*
 * Handles the result of loading a Google Ad Manager interstitial that carries Amazon bid targeting
 * for an AmazonRewardedAd. On failure it passes the Google error code and message to the rewarded
 * ad's callback. On success it stores the loaded ad, the eCPM matched from the Amazon response and
 * the mediation callback, then attaches the full-screen callback that reads them.
 */
package com.dorvador.sdk.mediation.amazon

import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.MediationRewardedCallback
import com.amazon.device.ads.DTBAdResponse
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback

internal class RewardedAdLoadListener(
    private val rewardedAd: AmazonRewardedAd,
    private val response: DTBAdResponse
) : AdManagerInterstitialAdLoadCallback() {
    override fun onAdFailedToLoad(p0: LoadAdError) {
        super.onAdFailedToLoad(p0)
        rewardedAd.callback.onFailure(AdError(p0.code, p0.message))
    }

    override fun onAdLoaded(ad: AdManagerInterstitialAd) {
        super.onAdLoaded(ad)
        rewardedAd.interstitialAd = ad
        rewardedAd.revenue = findMatchingEcpm(rewardedAd.mediationAdConfiguration, response)
        // The safe cast leaves mediationCallback null if onSuccess returns another type, and then
        // every later forward in RewardedFullScreenCallback is skipped.
        rewardedAd.mediationCallback =
            rewardedAd.callback.onSuccess(rewardedAd) as? MediationRewardedCallback
        // This is attached last, after revenue and mediationCallback are set, because the
        // full-screen callback reads both when events arrive.
        rewardedAd.interstitialAd.fullScreenContentCallback =
            RewardedFullScreenCallback(rewardedAd)
    }
}
