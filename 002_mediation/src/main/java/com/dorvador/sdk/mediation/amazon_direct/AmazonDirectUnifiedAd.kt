/*
 * Loads a banner through a DTB bid request and a DTBAdView, then exposes the view, wrapped in a
 * FrameLayout, as the bannerAd of a unified ad. loadAd requests the first configured size, or
 * 320x50 when none is given. On a successful bid it stores the eCPM, builds and sizes the view,
 * starts the fetch and reports success right away. The loadResultReported flag stops a later
 * onAdFailed from sending a second result to the load callback. The inner UnifiedBannerAd reads
 * and writes the outer object's mediationCallback, so both share the one callback that receives
 * clicks and impressions.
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
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeCustomFormatAd
import com.dorvador.sdk.mediation.MediationUnifiedAd
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.amazon.getECPMFromPricePoints
import com.dorvador.sdk.mediation.dpToPx
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdBannerListener
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.DTBAdView
import com.amazon.device.ads.SDKUtilities

class AmazonDirectUnifiedAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
) :
    MediationUnifiedAd, DTBAdBannerListener {
    override var mediationCallback: MediationCallback? = null
    /**
     * Only the banner form is produced, so the native forms are always null.
     */
    override val nativeAd: MediationNativeAd?
        get() = null
    override val nativeCustomFormatAd: MediationNativeCustomFormatAd?
        get() = null
    override var bannerAd: MediationBannerAd? = null
    override val adType: AdType = AdType.UNIFIED
    override val sdk: SDK = SDK.AMAZON_DIRECT
    override val ttl: Long
        get() = configuration.ttl

    override val eCPM: Double?
        get() = adBidPrice

    private var adBidPrice: Double? = null
    /**
     * Set just before success is reported, and checked in onAdFailed so that a failure cannot
     * follow an already reported success.
     */
    private var loadResultReported = false

    private var dtbAdView: DTBAdView? = null
    private var mWrappedAdView: FrameLayout? = null
    fun loadAd() {
        // A null or empty adSize falls back to 320x50 with the configured ad unit id.
        val size = configuration.adSize?.firstOrNull() ?: MediationAdSize(
            320, 50, configuration.adUnitId
        )
        val adLoader = DTBAdRequest()
        // The request carries exactly one size.
        val sizes = Array(1) {
            DTBAdSize(size.width, size.height, configuration.adUnitId)
        }
        adLoader.setSizes(*sizes)

        adLoader.loadAd(object : DTBAdCallback {
            override fun onFailure(error: AdError) {
                callback.onFailure(com.dorvador.sdk.mediation.AdError(306, error.message))
            }

            override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                adBidPrice = configuration.getECPMFromPricePoints(dtbAdResponse)
                dtbAdView = DTBAdView(configuration.context, this@AmazonDirectUnifiedAd)
                // dpToPx converts the dp width and height to pixels, and Gravity.CENTER keeps the
                // ad centered when the wrapper is larger.
                val layoutParams = FrameLayout.LayoutParams(
                    configuration.context.dpToPx(size.width),
                    configuration.context.dpToPx(size.height),
                    Gravity.CENTER
                )
                // The wrapper is what callers receive as the banner view, and the DTB view is its
                // only child.
                mWrappedAdView = FrameLayout(configuration.context)
                dtbAdView?.layoutParams = layoutParams
                mWrappedAdView?.addView(dtbAdView)
                dtbAdView?.fetchAd(SDKUtilities.getBidInfo(dtbAdResponse))
                // bannerAd is assigned before success is reported, so the caller can read it from
                // the callback.
                bannerAd = UnifiedBannerAd(configuration, mWrappedAdView)
                // Success is reported as soon as the bid returns and the fetch starts, before
                // onAdLoaded fires. A later render failure is then not reported to the load callback.
                loadResultReported = true
                // The returned callback receives click and impression events from this point on.
                mediationCallback = callback.onSuccess(this@AmazonDirectUnifiedAd)
            }
        })
    }

    override fun destroy() {
        // Only the DTB view is destroyed here, while UnifiedBannerAd.destroy only empties the
        // wrapper.
        dtbAdView?.destroy()
    }

    inner class UnifiedBannerAd(
        private val configuration: MediationAdConfiguration,
        private val adManagerAdView: FrameLayout?
    ) :
        MediationBannerAd {
        override val adType: AdType = AdType.UNIFIED
        override val sdk: SDK = SDK.AMAZON_DIRECT
        /**
         * ttl and eCPM are read once from configuration when the banner object is built.
         */
        override val ttl: Long = configuration.ttl
        override val eCPM: Double? = configuration.eCPM

        override val view: View?
            get() = adManagerAdView

        override fun destroy() {
            // Detaches the DTB view from the wrapper without destroying it.
            adManagerAdView?.removeAllViews()
        }

        /**
         * Delegates to the outer object, so setting the callback on either object changes it for
         * both.
         */
        override var mediationCallback: MediationCallback?
            get() = this@AmazonDirectUnifiedAd.mediationCallback
            set(value) {
                this@AmazonDirectUnifiedAd.mediationCallback = value
            }
    }

    override fun onAdLoaded(view: View?) {
    }

    override fun onAdFailed(view: View?) {
        // A render failure is reported only if no load result has been sent yet.
        if (!loadResultReported) AdErrorReporter.reportError(306, "Ad Failed to render", callback)
    }

    override fun onAdClicked(view: View?) {
        mediationCallback?.onAdClicked()
    }

    override fun onAdLeftApplication(view: View?) {

    }

    override fun onAdOpen(view: View?) {

    }

    override fun onAdClosed(view: View?) {

    }

    override fun onImpressionFired(view: View?) {
        // Only the impression is forwarded here, and no revenue event is sent.
        mediationCallback?.onAdImpression()
    }

}
