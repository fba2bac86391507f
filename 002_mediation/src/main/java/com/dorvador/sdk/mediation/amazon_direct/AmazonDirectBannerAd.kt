/*
 * Loads one Amazon banner. A bid request is sent for a single size. On a successful bid the
 * matched eCPM is stored, a DTBAdView wrapped in a centered FrameLayout is told to render the bid,
 * and the load is reported as succeeded without waiting for rendering. The object is also the
 * view's banner listener, so render failures, clicks and impressions arrive here and go to the
 * mediationCallback returned by the load callback. Each impression also reports revenue derived
 * from the stored eCPM.
 */
package com.dorvador.sdk.mediation.amazon_direct

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.dorvador.internal.obfuscated.AdErrorReporter
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationAdSize
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.dpToPx
import com.dorvador.sdk.mediation.getRevenuePerImpression
import com.dorvador.sdk.mediation.amazon.getECPMFromPricePoints
import com.dorvador.sdk.mediation.util.log
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdBannerListener
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.DTBAdView
import com.amazon.device.ads.SDKUtilities

internal class AmazonDirectBannerAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
) : MediationBannerAd, DTBAdBannerListener {

    private var dtbAdView : DTBAdView? = null
    override var mediationCallback: MediationCallback? = null
    override val view: View?
        get() = mWrappedAdView
    /**
     * Exposed as view; it stays null until a bid succeeds.
     */
    private var mWrappedAdView : FrameLayout? = null
    private var adBidPrice: Double? = null
    /**
     * Becomes true once success has been reported, which silences later render failures.
     */
    private var loadResultReported = false

    override val adType: AdType = AdType.BANNER
    override val sdk: SDK = SDK.AMAZON_DIRECT
    override val ttl: Long
        get() = configuration.ttl
    override val eCPM: Double?
        get() = adBidPrice


    fun loadAd() {
        // Only the first configured size is requested. A null adSize list or an empty one falls
        // back to 320x50.
        val size =
            configuration.adSize?.firstOrNull() ?: MediationAdSize(320, 50, configuration.adUnitId)
        val dtbAdRequest = DTBAdRequest()
        val sizes = arrayOfNulls<DTBAdSize>(1)
        sizes[0] = DTBAdSize(
            size.width, size.height,
            configuration.adUnitId
        )
        dtbAdRequest.setSizes(*sizes)
        dtbAdRequest.loadAd(object : DTBAdCallback {
            override fun onFailure(dtbAdError: AdError) {
                // Any bid failure is mapped to mediation error 306 and keeps the SDK's message.
                callback.onFailure(dtbAdError.run {
                    com.dorvador.sdk.mediation.AdError(
                        306,
                        message
                    )
                })
            }

            override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                // This is 0.0 when no price point matches, so eCPM is non-null after every
                // successful bid.
                adBidPrice = configuration.getECPMFromPricePoints(dtbAdResponse)
                dtbAdView = DTBAdView(configuration.context, this@AmazonDirectBannerAd)
                // The request sizes are in dp and are converted to pixels for the layout, so the
                // view keeps the requested size centered inside a wrapper that the host can size
                // freely.
                val layoutParams = FrameLayout.LayoutParams(
                    configuration.context.dpToPx(size.width),
                    configuration.context.dpToPx(size.height),
                    Gravity.CENTER
                )
                mWrappedAdView = FrameLayout(configuration.context)
                dtbAdView?.layoutParams = layoutParams
                mWrappedAdView?.addView(dtbAdView)
                dtbAdView?.fetchAd(SDKUtilities.getBidInfo(dtbAdResponse))
                // This flag is set before the success call, so an onAdFailed that arrives later
                // cannot report a second, conflicting load result.
                loadResultReported = true
                mediationCallback = callback.onSuccess(this@AmazonDirectBannerAd)
            }
        })
    }

    /**
     * Only the DTB view is released; the wrapper FrameLayout is left as is.
     */
    override fun destroy() {
        dtbAdView?.destroy()
    }

    override fun onAdLoaded(adView: View?) {
    }

    override fun onAdFailed(adView: View?) {
        // A failure is forwarded only while no load result has been reported; after success,
        // render failures are dropped.
        if (!loadResultReported) AdErrorReporter.report(306, "Ad Failed to render", callback)
    }

    override fun onAdClicked(adView: View?) {
        mediationCallback?.onAdClicked()
    }

    override fun onAdLeftApplication(adView: View?) {
    }

    override fun onAdOpen(adView: View?) {
    }

    override fun onAdClosed(adView: View?) {
    }

    /**
     * If no bid price was stored, revenue is computed from 0.0.
     */
    override fun onImpressionFired(adView: View?) {
        mediationCallback?.onAdImpression()
        adBidPrice.toString().log("amazon impression revenue")
        mediationCallback?.onAdRevenuePaid(
            getRevenuePerImpression(adBidPrice ?: 0.0, sdk),
            configuration.adUnitId,
            sdk.name
        )
    }
}
