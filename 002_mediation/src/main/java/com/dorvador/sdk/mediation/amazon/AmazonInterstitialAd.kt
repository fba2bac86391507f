/*
 * Loads an interstitial by first asking Amazon for a bid on the configured slot sizes. When the
 * configured partner is "GAM", it then loads a Google Ad Manager interstitial whose request
 * carries the bid's targeting plus any custom targeting from the configuration. If the Amazon bid
 * fails, loading passes to GAMInterstitialAd with the same configuration and callback. After GAM
 * loads, the bid's eCPM is stored and full-screen events go to the mediation callback, with a
 * revenue report at impression. loadAd must succeed before showAd, because showAd uses the
 * lateinit interstitialAd.
 */
package com.dorvador.sdk.mediation.amazon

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
import com.dorvador.sdk.mediation.gam.GAMInterstitialAd
import com.dorvador.sdk.mediation.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdInterstitialListener
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.DTBAdUtil
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback

class AmazonInterstitialAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
) : MediationInterstitialAd, DTBAdInterstitialListener {

    /**
     * Stays null until the GAM ad loads and is exposed as eCPM; revenue reports treat null as 0.0.
     */
    private var adBidPrice: Double? = null
    /**
     * Assigned only in the GAM onAdLoaded, so calling showAd before a successful load throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var interstitialAd: AdManagerInterstitialAd
    /**
     * Comes from the load callback's onSuccess through a safe cast; if the cast yields null, every
     * event forward below is skipped.
     */
    override var mediationCallback: MediationInterstitialCallback? = null
    /**
     * Turns an Amazon bid response into a GAM interstitial request and starts its load; the result
     * arrives asynchronously in adLoadCallback.
     */
    private fun createGamRequest(response: DTBAdResponse) {
        val builder = DTBAdUtil.createAdManagerAdRequestBuilder(response)
        // A null targeting map adds nothing; otherwise each entry is added on top of the
        // bid-derived targeting.
        mediationAdConfiguration.customTargetingValues?.forEach {
            builder.addCustomTargeting(it.key, it.value)
        }
        val request = builder.build()
        val adLoadCallback: AdManagerInterstitialAdLoadCallback = object : AdManagerInterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                // GAM's error code and message are passed through unchanged as a mediation
                // AdError.
                callback.onFailure(
                    AdError(
                        loadAdError.code,
                        loadAdError.message
                    )
                )
            }

            override fun onAdLoaded(adLoad: AdManagerInterstitialAd) {
                super.onAdLoaded(adLoad)
                interstitialAd = adLoad
                // The price is taken from the same bid response that built the request, so eCPM
                // matches the bid that won the GAM load.
                adBidPrice = mediationAdConfiguration.getECPMFromPricePoints(response)
                // The ad reports itself as loaded before the full-screen callback is attached;
                // showAd later installs an equivalent callback again.
                mediationCallback = callback.onSuccess(this@AmazonInterstitialAd) as? MediationInterstitialCallback
                interstitialAd.fullScreenContentCallback = object: FullScreenContentCallback(){
                    override fun onAdImpression() {
                        super.onAdImpression()
                        mediationCallback?.onAdImpression()
                        com.dorvador.sdk.mediation.util.log(adBidPrice.toString(), "amazon impression revenue")
                        // Revenue is derived from the stored bid price for this SDK and reported
                        // with the ad unit id and the SDK name.
                        mediationCallback?.onAdRevenuePaid(getRevenuePerImpression(adBidPrice?:0.0, sdk), mediationAdConfiguration.adUnitId, sdk.name)
                    }

                    override fun onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent()
                        mediationCallback?.onAdOpened()
                    }

                    override fun onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent()
                        mediationCallback?.onAdClosed()
                    }

                    override fun onAdClicked() {
                        super.onAdClicked()
                        mediationCallback?.onAdClicked()
                    }
                }
            }
        }
        // Uses the configuration's context and ad unit id; success and failure both come back only
        // through adLoadCallback.
        AdManagerInterstitialAd.load(
            mediationAdConfiguration.context,
            mediationAdConfiguration.adUnitId,
            request,
            adLoadCallback
        )
    }

    /**
     * Entry point: without sizes it fails right away, otherwise it requests an Amazon bid and
     * branches on the outcome.
     */
    fun loadAd() {
        when (val sizes = mediationAdConfiguration.adSize) {
            // A null adSize list ends loading with error 304 and sends no bid request.
            null -> AdErrorReporter.report(304, "Slot id absent", callback)
            else -> {
                // Each configured size id becomes one Amazon interstitial size, so an empty list
                // sends a request with no sizes.
                val dtbAdSizes: Array<DTBAdSize.DTBInterstitialAdSize> = sizes.map {
                    DTBAdSize.DTBInterstitialAdSize(it.id)
                }.toTypedArray()
                DTBAdRequest().apply {
                    setSizes(*dtbAdSizes)
                    loadAd(object : DTBAdCallback {
                        // Amazon bid failed: fall back to a plain GAM interstitial
                        override fun onFailure(error: com.amazon.device.ads.AdError) {
                            // A new GAM loader reuses the same load callback, so the caller still
                            // gets exactly the outcome that the fallback reports.
                            GAMInterstitialAd(mediationAdConfiguration, callback)
                                .loadAd()
                        }
                        override fun onSuccess(dtbAdResponseParam: DTBAdResponse) {
                            // Only the exact string "GAM" continues; any other value, null
                            // included, reports error 305 and discards the bid.
                            when (mediationAdConfiguration.mmPartner) {
                                "GAM" -> createGamRequest(dtbAdResponseParam)
                                else -> AdErrorReporter.report(
                                    305,
                                    "Bidder partner undefined or unsupported",
                                    callback
                                )
                            }
                        }
                    })
                }
            }
        }
    }

    override val adType: AdType = AdType.INTERSTITIAL

    override val sdk: SDK get() = SDK.AMAZON
    /**
     * TTL and ad unit are read live from the configuration, not copied at load time.
     */
    override val ttl: Long get() = mediationAdConfiguration.ttl
    override val eCPM: Double? get() = adBidPrice
    override val adUnit: String? get() = mediationAdConfiguration.adUnitId
    /**
     * A non-Activity context reports error 101 through the load callback and shows nothing.
     */
    override fun showAd(context: Context) {
        if (context is Activity) {
            interstitialAd.fullScreenContentCallback = object: FullScreenContentCallback(){
                override fun onAdImpression() {
                    super.onAdImpression()
                    mediationCallback?.onAdImpression()
                    com.dorvador.sdk.mediation.util.log(adBidPrice.toString(), "amazon impression revenue")
                    mediationCallback?.onAdRevenuePaid(getRevenuePerImpression(adBidPrice?:0.0, sdk), mediationAdConfiguration.adUnitId, sdk.name)
                }

                override fun onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent()
                    mediationCallback?.onAdOpened()
                }

                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    mediationCallback?.onAdClosed()
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                    mediationCallback?.onAdClicked()
                }
            }
            interstitialAd.show(context)
        } else {
            AdErrorReporter.report(101, "Activity context is required", callback)
        }
    }
    /**
     * Holds no resources to release; the loaded GAM ad is not cleared here.
     */
    override fun destroy() {}

    override fun onAdLoaded(view: View?) {}

    override fun onAdFailed(view: View?) {}

    /**
     * These DTBAdInterstitialListener methods forward Amazon's own interstitial events to the same
     * mediation callback as the GAM path.
     */
    override fun onAdClicked(view: View?) {
        mediationCallback?.onAdClicked()
    }

    override fun onAdLeftApplication(view: View?) {}

    override fun onAdOpen(view: View?) {
        mediationCallback?.onAdOpened()
    }

    override fun onAdClosed(view: View?) {
        mediationCallback?.onAdClosed()
    }

    /**
     * Mirrors the GAM impression handling: it signals the impression, then reports revenue from
     * the stored bid price, or 0.0 when none is set.
     */
    override fun onImpressionFired(view: View?) {
        mediationCallback?.onAdImpression()
        com.dorvador.sdk.mediation.util.log(adBidPrice.toString(), "amazon impression revenue")
        mediationCallback?.onAdRevenuePaid(getRevenuePerImpression(adBidPrice?:0.0, sdk), mediationAdConfiguration.adUnitId, sdk.name)
    }

}
