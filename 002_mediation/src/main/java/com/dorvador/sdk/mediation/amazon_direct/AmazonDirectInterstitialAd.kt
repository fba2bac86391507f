/*
 * Loads and shows one Amazon interstitial. A bid request for the interstitial size is sent, and a
 * successful bid stores the matched eCPM and fetches the creative. Unlike the banner, success is
 * reported only in onAdLoaded, once the creative has loaded. The object is also the interstitial's
 * listener, so load, failure, click and impression events arrive here. Clicks and impressions go
 * to the mediationCallback returned by the load callback.
 */
package com.dorvador.sdk.mediation.amazon_direct

import android.app.Activity
import android.content.Context
import android.view.View
import com.dorvador.internal.obfuscated.AdErrorReporter
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationInterstitialCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.getRevenuePerImpression
import com.dorvador.sdk.mediation.amazon.getECPMFromPricePoints
import com.dorvador.sdk.mediation.util.log
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdInterstitial
import com.amazon.device.ads.DTBAdInterstitialListener
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.SDKUtilities

internal class AmazonDirectInterstitialAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
) : MediationInterstitialAd, DTBAdInterstitialListener {

    override val adType: AdType = AdType.INTERSTITIAL
    override val sdk: SDK = SDK.AMAZON_DIRECT
    override val ttl: Long
        get() = configuration.ttl
    override val eCPM: Double?
        get() = adBidPrice
    override var mediationCallback: MediationInterstitialCallback? = null

    /**
     * Assigned only in onSuccess. showAd must therefore follow a successful load, because reading
     * this property before then throws.
     */
    private lateinit var interstitialAd: DTBAdInterstitial
    private var adBidPrice: Double? = null

    fun loadAd() {
        val size: DTBAdSize.DTBInterstitialAdSize =
            DTBAdSize.DTBInterstitialAdSize(configuration.adUnitId)
        val dtbAdRequest = DTBAdRequest()
        dtbAdRequest.setSizes(size)
        dtbAdRequest.loadAd(object : DTBAdCallback {
            override fun onFailure(dtbAdError: AdError) {
                // Bid failures become mediation error 306 with the SDK's message.
                callback.onFailure(dtbAdError.run {
                    com.dorvador.sdk.mediation.AdError(
                        306,
                        message
                    )
                })
            }

            override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                // The eCPM is fixed at bid time; it is 0.0 when no price point matches.
                adBidPrice = configuration.getECPMFromPricePoints(dtbAdResponse)
                interstitialAd = DTBAdInterstitial(configuration.context, this@AmazonDirectInterstitialAd)
                interstitialAd.fetchAd(SDKUtilities.getBidInfo(dtbAdResponse))
            }
        })
    }

    override fun destroy() {

    }

    override fun onAdLoaded(view: View?) {
        // The safe cast leaves mediationCallback null if the returned callback is not a
        // MediationInterstitialCallback, and clicks and impressions are then dropped.
        mediationCallback = callback.onSuccess(this) as? MediationInterstitialCallback
    }

    override fun onAdFailed(view: View?) {
        // No guard flag exists here, so every failure event is reported.
        AdErrorReporter.report(306, "Ad Failed to render", callback)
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
        mediationCallback?.onAdImpression()
        adBidPrice.toString().log("amazon impression revenue")
        // Revenue is computed from 0.0 when no bid price is stored.
        mediationCallback?.onAdRevenuePaid(
            getRevenuePerImpression(adBidPrice ?: 0.0, sdk),
            configuration.adUnitId,
            sdk.name
        )
    }

    override fun showAd(context: Context) {
        // Only the type of context is checked; show() itself uses the context given to
        // DTBAdInterstitial at construction.
        if (context is Activity) {
            interstitialAd.show()
        } else {
            AdErrorReporter.report(101, "Activity context is required", callback)
        }
    }
}
