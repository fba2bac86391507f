/*
 * Turns an Amazon banner bid response into a ready banner for the wrapping AmazonDirectBannerAd.
 * Failure is reported as a mediation AdError with code 306 and Amazon's message. Success records
 * the matching eCPM and builds a DTBAdView that listens to the wrapper. The view is sized, centred
 * inside a new FrameLayout container and fetched with the bid info, and then success is reported.
 */
package com.dorvador.sdk.mediation.amazon_direct

import com.dorvador.sdk.mediation.MediationAdSize
import com.dorvador.sdk.mediation.dpToPx
import com.dorvador.sdk.mediation.amazon.findMatchingEcpm
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdView
import com.amazon.device.ads.SDKUtilities
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout

internal class AmazonDirectBannerLoadCallback(
  private val bannerAd: AmazonDirectBannerAd,
  private val size: MediationAdSize,
) : DTBAdCallback {
  override fun onFailure(error: AdError) {
    bannerAd.callback.onFailure(
      com.dorvador.sdk.mediation.AdError(
        306,
        error.message,
      ),
    )
  }

  override fun onSuccess(response: DTBAdResponse) {
    bannerAd.eCPM = findMatchingEcpm(bannerAd.configuration, response)
    bannerAd.adView = DTBAdView(bannerAd.configuration.context, bannerAd)
    val context = bannerAd.configuration.context

    // Both dimensions are converted from dp to pixels; for the height, 50dp at density 2.0 gives
    // 100px, truncated by toInt.
    val layoutParams = FrameLayout.LayoutParams(
      context.dpToPx(size.width),
      TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        size.height.toFloat(),
        context.resources.displayMetrics,
      ).toInt(),
      Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL,
    )

    bannerAd.container = FrameLayout(context)
    bannerAd.adView?.layoutParams = layoutParams
    bannerAd.container?.addView(bannerAd.adView)
    val adResponse: String = SDKUtilities.getBidInfo(response)
    bannerAd.adView?.fetchAd(adResponse)
    // Success is reported only after the view sits in the container and its fetch has started; the
    // returned callback is kept on the ad.
    bannerAd.mediationCallback = bannerAd.callback.onSuccess(bannerAd)
  }
}
