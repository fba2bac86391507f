/*
 * Handles Amazon's bid response for a rewarded ad. On success it records the matching eCPM on the
 * owner, then creates an interstitial with the owner as its listener and fetches it with the
 * response's bid info. On failure it sends code 306 with Amazon's message to the owner's load
 * callback.
 */
package com.dorvador.sdk.mediation.amazon_direct

import com.dorvador.sdk.mediation.amazon.findMatchingEcpm
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdInterstitial
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.SDKUtilities

internal class RewardedLoadResponseCallback(
    private val owner: AmazonDirectRewardedAd
) : DTBAdCallback {

    override fun onSuccess(response: DTBAdResponse) {
        owner.ecpm = findMatchingEcpm(owner.adConfiguration, response)
        owner.interstitialAd = DTBAdInterstitial(owner.adConfiguration.context, owner)
        owner.interstitialAd.fetchAd(SDKUtilities.getBidInfo(response))
    }

    override fun onFailure(error: AdError) {
        owner.loadCallback.onFailure(
            com.dorvador.sdk.mediation.AdError(
                306,
                error.message
            )
        )
    }
}
