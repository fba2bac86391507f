/*
 * Forwards the Ad Manager full-screen events of the Amazon-backed rewarded ad to the mediation
 * callback stored by RewardedAdLoadListener. Each forward is skipped when that callback is null.
 * On impression it also tracks the revenue and reports it, converted for SDK.AMAZON, with the ad
 * unit id.
 */
package com.dorvador.sdk.mediation.amazon

import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.convertRevenue
import com.dorvador.sdk.mediation.util.trackRevenue
import com.google.android.gms.ads.FullScreenContentCallback

internal class RewardedFullScreenCallback(private val rewardedAd: AmazonRewardedAd) :
    FullScreenContentCallback() {

    override fun onAdImpression() {
        super.onAdImpression()
        rewardedAd.mediationCallback?.onAdImpression()
        // A null revenue is tracked as the text "null" here.
        trackRevenue(rewardedAd.revenue.toString(), "amazon impression revenue")

        // A null revenue becomes 0.0 before conversion.
        rewardedAd.mediationCallback?.onAdRevenue(
            convertRevenue(rewardedAd.revenue ?: 0.0, SDK.AMAZON),
            rewardedAd.mediationAdConfiguration.adUnitId,
            SDK.AMAZON.name
        )
    }

    override fun onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent()
        // Showing the full-screen content is reported as the start of the video.
        rewardedAd.mediationCallback?.onVideoStart()
    }

    override fun onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent()
        rewardedAd.mediationCallback?.onAdDismissed()
    }

    override fun onAdClicked() {
        super.onAdClicked()
        rewardedAd.mediationCallback?.onAdClicked()
    }
}
