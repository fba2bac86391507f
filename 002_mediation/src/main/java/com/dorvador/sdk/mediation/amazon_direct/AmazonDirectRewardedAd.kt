/*
 * Loads a rewarded video ad through a DTB bid request and a DTBAdInterstitial, then passes the
 * interstitial's listener events on to the mediation callbacks. loadAd turns every configured size
 * into a video size and requests a bid. On success it stores the eCPM taken from the bid's price
 * points, creates the interstitial with this object as listener, and fetches the creative with the
 * bid info. The load callback is told of success only when the interstitial reports onAdLoaded,
 * and click and impression events go through the callback returned there. showAd relies on
 * interstitialAd, which is assigned only inside the bid success handler, so it must follow a
 * successful load.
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
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.MediationRewardedCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.amazon.getECPMFromPricePoints
import com.dorvador.sdk.mediation.getRevenuePerImpression
import com.dorvador.sdk.mediation.util.log
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdInterstitial
import com.amazon.device.ads.DTBAdInterstitialListener
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.SDKUtilities

class AmazonDirectRewardedAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
) :
    MediationRewardedAd, DTBAdInterstitialListener {

    override val adType: AdType = AdType.REWARDED
    override val sdk: SDK = SDK.AMAZON_DIRECT
    override var mediationCallback: MediationRewardedCallback? = null
    override val ttl: Long
        get() = configuration.ttl
    /**
     * Stays null until a bid succeeds.
     */
    override val eCPM: Double?
        get() = adBidPrice

    private lateinit var interstitialAd: DTBAdInterstitial
    private var adBidPrice: Double? = null

    fun loadAd() {
        val validSize = configuration.adSize
        if (validSize != null) {
            // Builds one DTBVideo per configured size, in the same order, so two configured sizes
            // give a two-element array.
            val sizes = Array(validSize.size) { index ->
                validSize.map {
                    DTBAdSize.DTBVideo(it.width, it.height, configuration.adUnitId)
                }[index]
            }

            val adLoader = DTBAdRequest()
            adLoader.setSizes(*sizes)

            adLoader.loadAd(object : DTBAdCallback {
                override fun onFailure(error: AdError) {
                    // A failed bid request is reported with code 306 and the SDK's message.
                    callback.onFailure(com.dorvador.sdk.mediation.AdError(306, error.message))
                }

                override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                    // The price is stored before the fetch starts, so eCPM and later revenue
                    // events use this bid's value.
                    adBidPrice = configuration.getECPMFromPricePoints(dtbAdResponse)
                    interstitialAd = DTBAdInterstitial(
                        configuration.context, this@AmazonDirectRewardedAd
                    )
                    // The fetch result comes back through the listener methods below.
                    interstitialAd.fetchAd(SDKUtilities.getBidInfo(dtbAdResponse))
                }
            })
        } else {
            // A null adSize is reported as error 304 and no request is made.
            AdErrorReporter.reportError(304, "Slot id absent", callback)
        }
    }

    override fun showAd(context: Context) {
        // A non-Activity context is reported as error 101, and nothing is shown.
        if (context is Activity) {
            interstitialAd.show()
        } else AdErrorReporter.reportError(
            101, "Activity context is required", callback
        )
    }

    override fun destroy() {

    }

    override fun onAdLoaded(view: View?) {
        // Success is reported here, after the interstitial has loaded, not when the bid returns.
        val rewardCallback = callback.onSuccess(this)
        // If the returned callback is of another type, mediationCallback stays null and clicks,
        // impressions and revenue are not forwarded.
        mediationCallback =
            if (rewardCallback is MediationRewardedCallback) rewardCallback else null
    }

    override fun onAdFailed(view: View?) {
        AdErrorReporter.reportError(306, "Ad Failed to render", callback)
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
        log(adBidPrice.toString(), "amazon impression revenue")
        // A missing price is passed as 0.0 to the revenue calculation.
        mediationCallback?.onAdRevenuePaid(
            getRevenuePerImpression(adBidPrice ?: 0.0, sdk), configuration.adUnitId, sdk.name
        )
    }
}
