/*
 * Requests an Amazon bid for the configured video sizes and, when the configured partner is "GAM",
 * loads an Ad Manager interstitial whose request carries the bid's key-values. If the Amazon
 * request fails, loading passes to GAMRewardedInterstitialAd with the same configuration and
 * callback, so the caller gets its result from that loader. On a successful Ad Manager load, the
 * ad is stored and a price is derived from the bid. The load callback's return value then becomes
 * mediationCallback, which receives impression, revenue, start, close and click events. showAd
 * depends on that load having finished, because interstitialAd is assigned only there.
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
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.MediationRewardedCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.getRevenuePerImpression
import com.dorvador.sdk.mediation.gam.GAMRewardedInterstitialAd
import com.dorvador.sdk.mediation.util.log
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdInterstitialListener
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize.DTBVideo
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback

class AmazonRewardedAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
) : MediationRewardedAd, DTBAdInterstitialListener {

    /**
     * Taken from the value callback.onSuccess returns; if that value is not a
     * MediationRewardedCallback it stays null, and every event forward is skipped through the safe
     * calls.
     */
    override var mediationCallback: MediationRewardedCallback? = null
    /**
     * Assigned only in the Ad Manager onAdLoaded handler, so showAd must not run before a
     * successful load or reading it throws UninitializedPropertyAccessException.
     */
    private lateinit var interstitialAd: AdManagerInterstitialAd
    /**
     * Null until the Ad Manager ad loads; eCPM exposes it, and revenue reporting substitutes 0.0
     * while it is null.
     */
    private var adBidPrice: Double? = null
    override val adType = AdType.REWARDED
    override val sdk = SDK.AMAZON
    override val ttl: Long
        get() = mediationAdConfiguration.ttl
    override val eCPM: Double? get() = adBidPrice

    // Create and load an ad for bidder partner GAM
    private fun createGamRequest(dtbAdResponse: DTBAdResponse) {
        val adRequestBuilder = AdManagerAdRequest.Builder()

        // Adds bid related info
        dtbAdResponse.defaultVideoAdsRequestCustomParams.forEach { entry ->
            adRequestBuilder.addCustomTargeting(entry.key, entry.value)
        }

        // Adds the configured custom targeting key-values
        mediationAdConfiguration.customTargetingValues?.forEach {
            adRequestBuilder.addCustomTargeting(it.key, it.value)
        }
        val adCallback = object : AdManagerInterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(error: LoadAdError) {
                super.onAdFailedToLoad(error)
                // Passes the Ad Manager error code and message into the mediation AdError
                // unchanged.
                callback.onFailure(com.dorvador.sdk.mediation.AdError(error.code, error.message))
            }

            override fun onAdLoaded(ad: AdManagerInterstitialAd) {
                super.onAdLoaded(ad)
                interstitialAd = ad
                // The price is computed from the bid response only once the Ad Manager ad has
                // actually loaded.
                adBidPrice = mediationAdConfiguration.getECPMFromPricePoints(dtbAdResponse)
                mediationCallback = callback.onSuccess(this@AmazonRewardedAd) as? MediationRewardedCallback
                // Attached after mediationCallback is set, so show-time events reach the callback
                // returned by onSuccess.
                interstitialAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdImpression() {
                        super.onAdImpression()
                        mediationCallback?.onAdImpression()
                        log(adBidPrice.toString(), "amazon impression revenue")
                        // Revenue comes from getRevenuePerImpression on the bid price, or on 0.0
                        // when no price was derived, reported with the ad unit id and the SDK enum
                        // name.
                        mediationCallback?.onAdRevenuePaid(
                            getRevenuePerImpression(adBidPrice ?: 0.0, sdk),
                            mediationAdConfiguration.adUnitId,
                            sdk.name
                        )
                    }

                    override fun onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent()
                        mediationCallback?.onVideoStart()
                    }

                    override fun onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent()
                        mediationCallback?.onVideoClosed()
                    }

                    override fun onAdClicked() {
                        super.onAdClicked()
                        mediationCallback?.onAdClicked()
                    }
                }
            }
        }
        // The load is asynchronous, and its outcome arrives only through adCallback.
        AdManagerInterstitialAd.load(
            mediationAdConfiguration.context,
            mediationAdConfiguration.adUnitId,
            adRequestBuilder.build(),
            adCallback
        )
    }

    fun loadAd() {
        // Each configured size becomes a DTBVideo slot with its width, height and id; a null size
        // list reports an error and ends the load before any request.
        val dtbAdSizes = mediationAdConfiguration.adSize?.map { adSize ->
            DTBVideo(adSize.width, adSize.height, adSize.id)
        } ?: run {
            AdErrorReporter.report(304, "Slot id absent", callback)
            return
        }

        val adRequest = DTBAdRequest()
        adRequest.setSizes(*dtbAdSizes.toTypedArray())

        val dtbAdCallback = object : DTBAdCallback {

            override fun onSuccess(adResponse: DTBAdResponse) {
                // Only the partner "GAM" continues to Ad Manager; any other value, including null,
                // reports an error to the load callback.
                when (mediationAdConfiguration.mmPartner) {
                    "GAM" -> createGamRequest(adResponse)
                    else -> AdErrorReporter.report(
                        305,
                        "Bidder partner undefined or unsupported",
                        callback
                    )
                }
            }

            override fun onFailure(adError: AdError) {
                // An Amazon bid failure falls back to a plain GAM rewarded interstitial load that
                // reuses this configuration and callback.
                val gamAdLoader = GAMRewardedInterstitialAd(mediationAdConfiguration, callback)
                gamAdLoader.loadAd()
            }
        }
        adRequest.loadAd(dtbAdCallback)
    }

    override fun onAdLoaded(view: View?) {
    }

    override fun onAdFailed(view: View?) {
    }

    override fun onAdClicked(view: View?) {
    }

    override fun onAdLeftApplication(view: View?) {
    }

    override fun onAdOpen(view: View?) {
    }

    override fun onAdClosed(view: View?) {
    }

    /**
     * Reports the impression and revenue the same way as the Ad Manager onAdImpression handler.
     */
    override fun onImpressionFired(view: View?) {
        mediationCallback?.onAdImpression()
        log(adBidPrice.toString(), "amazon impression revenue")
        mediationCallback?.onAdRevenuePaid(
            getRevenuePerImpression(adBidPrice ?: 0.0, sdk),
            mediationAdConfiguration.adUnitId,
            sdk.name
        )
    }

    override fun destroy() {
    }

    override fun showAd(context: Context) {
        // Ad Manager needs an Activity to show; any other context reports an error instead.
        if (context is Activity) {
            interstitialAd.show(context)
        } else {
            AdErrorReporter.report(101, "Activity context is required", callback)
        }
    }
}
