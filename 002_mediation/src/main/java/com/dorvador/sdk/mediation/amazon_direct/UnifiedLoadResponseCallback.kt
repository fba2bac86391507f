/*
 * Handles Amazon's bid response for a unified banner ad. On success it stores the matching eCPM,
 * then builds a DTBAdView with the ad as listener and sizes it from the requested size. It wraps
 * the view in a centered FrameLayout, fetches the creative with the bid info and wraps the
 * container in a UnifiedBannerAd. It then reports success and keeps the returned callback for
 * later events. On failure it sends code 306 with Amazon's message.
 */
package com.dorvador.sdk.mediation.amazon_direct

import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import com.dorvador.sdk.mediation.MediationAdSize
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.toPixels
import com.dorvador.sdk.mediation.amazon.findMatchingEcpm
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdView
import com.amazon.device.ads.SDKUtilities

internal class UnifiedLoadResponseCallback(
    private val unifiedAd: AmazonDirectUnifiedAd,
    private val adSize: MediationAdSize
) : DTBAdCallback {

    override fun onSuccess(adResponse: DTBAdResponse) {
        unifiedAd.ecpm = findMatchingEcpm(unifiedAd.adConfiguration, adResponse)
        unifiedAd.adView = DTBAdView(
            unifiedAd.adConfiguration.context,
            unifiedAd
        )
        // Width goes through the shared toPixels helper, while height is converted here from dp.
        // For example, a height of 50 dp at density 2.0 gives 100 px, and toInt truncates any
        // fraction.
        val adLayoutParams =
            FrameLayout.LayoutParams(
                toPixels(unifiedAd.adConfiguration.context, adSize.width),
                // height converted from dp to px
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    adSize.height.toFloat(),
                    unifiedAd.adConfiguration.context.resources.displayMetrics
                ).toInt(),
                Gravity.CENTER
            )
        unifiedAd.container = FrameLayout(unifiedAd.adConfiguration.context)
        // The layout params are set before addView, so the container lays the view out at the
        // computed size and centered.
        unifiedAd.adView?.layoutParams = adLayoutParams
        unifiedAd.container?.addView(unifiedAd.adView)
        unifiedAd.adView?.fetchAd(SDKUtilities.getBidInfo(adResponse))
        unifiedAd.bannerAd = unifiedAd.UnifiedBannerAd(
            unifiedAd.adConfiguration,
            unifiedAd.container
        )

        // The load callback's return value is cast to MediationCallback and kept on the ad, so
        // null is stored when the callback returns nothing.
        unifiedAd.mediationCallback = unifiedAd
            .loadCallback.onSuccess(unifiedAd) as MediationCallback?
    }

    override fun onFailure(error: AdError) {
        unifiedAd.loadCallback.onFailure(
            com.dorvador.sdk.mediation.AdError(
                306,
                error.message
            )
        )
    }
}
