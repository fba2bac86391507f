/*
 * Turns an Amazon interstitial bid response into a DTBAdInterstitial for the wrapping
 * AmazonDirectInterstitialAd. Failure is reported as a mediation AdError with code 306. Success
 * records the matching eCPM, creates the interstitial with the wrapper as its listener and fetches
 * it with the bid info.
 */
package com.dorvador.sdk.mediation.amazon_direct

import com.dorvador.sdk.mediation.amazon.findMatchingEcpm
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdInterstitial
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.SDKUtilities

internal class AmazonDirectInterstitialLoadCallback(
  private val interstitialAd: AmazonDirectInterstitialAd,
) : DTBAdCallback {
  override fun onFailure(error: AdError) {
    interstitialAd.callback.onFailure(
      com.dorvador.sdk.mediation.AdError(
        306,
        error.message,
      ),
    )
  }

  override fun onSuccess(response: DTBAdResponse) {
    interstitialAd.eCPM = findMatchingEcpm(interstitialAd.configuration, response)
    interstitialAd.interstitialAd =
      DTBAdInterstitial(interstitialAd.configuration.context, interstitialAd)
    val adResponse: String = SDKUtilities.getBidInfo(response)
    // Unlike the banner callback, this method never calls callback.onSuccess itself.
    interstitialAd.interstitialAd.fetchAd(adResponse)
  }
}
