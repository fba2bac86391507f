/*
 * Requests an Amazon bid for the first configured display size and then hands loading to
 * GAMUnifiedAdLoader, passing the bid's four Amazon key-values as extras when the configured
 * partner is "GAM". A failed Amazon request falls back to GAMUnifiedAdLoader with no extras, and
 * an unsupported partner reports an error. In each case the caller's unifiedAdCallback is handed
 * on, so the result reaches it from the GAM loader or the error reporter, not from this class. Its
 * banner, native and custom-format properties stay null.
 */
package com.dorvador.sdk.mediation.amazon

import android.view.View
import com.dorvador.internal.obfuscated.AdErrorReporter
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeCustomFormatAd
import com.dorvador.sdk.mediation.MediationUnifiedAd
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.gam.GAMUnifiedAdLoader
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdBannerListener
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize

class AmazonUnifiedAdLoader(
    private val configuration: MediationAdConfiguration,
    private val unifiedAdCallback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
) : MediationUnifiedAd, DTBAdBannerListener {

    override val adType = AdType.UNIFIED
    override val bannerAd: MediationBannerAd? = null
    override val nativeAd: MediationNativeAd? = null
    override val nativeCustomFormatAd: MediationNativeCustomFormatAd? = null
    override var mediationCallback: MediationCallback? = null
    override val sdk = SDK.AMAZON
    /**
     * Copied once when the object is built, so later changes to the configuration ttl are not
     * seen.
     */
    override val ttl: Long = configuration.ttl

    // Create and load an ad for bidder partner GAM using the unified ad loader
    private fun createGamRequest(adResponse: DTBAdResponse) {
        // Adds bidder related info
        val customParams = adResponse.defaultDisplayAdsRequestCustomParams
        // Only the first value of each of the four keys is kept; a key missing from the response
        // maps to null.
        val gamExtras = mapOf(
            "amzn_b" to customParams["amzn_b"]?.get(0),
            "amzn_h" to customParams["amzn_h"]?.get(0),
            "amznslots" to customParams["amznslots"]?.get(0),
            "amznp" to customParams["amznp"]?.get(0)
        )

        // Load unifiedAd for GAM
        val gamAdLoader = GAMUnifiedAdLoader(configuration, unifiedAdCallback)
        // The bid values go to the GAM loader together with the same configuration and callback.
        gamAdLoader.loadUnifiedAd(gamExtras as Map<String, String>)
    }

    fun loadUnifiedAd() {
        // Only the first size is used; a null or empty size list reports an error and returns
        // before any request.
        val adSize = configuration.adSize?.firstOrNull() ?: run {
            AdErrorReporter.report(304, "Ad sizes absent", unifiedAdCallback)
            return
        }

        val adRequest = DTBAdRequest()
        adRequest.setSizes(DTBAdSize(adSize.width, adSize.height, adSize.id))
        adRequest.loadAd(object : DTBAdCallback {
            override fun onSuccess(adResponse: DTBAdResponse) {
                // Only the partner "GAM" proceeds; any other value reports an error to the
                // caller's callback.
                when (configuration.mmPartner) {
                    "GAM" -> createGamRequest(adResponse)
                    else -> AdErrorReporter.report(
                        305,
                        "Bidder partner undefined or unsupported",
                        unifiedAdCallback
                    )
                }
            }

            override fun onFailure(adError: AdError) {
                // Falls back to a GAM unified load without bid extras.
                val gamAdLoader = GAMUnifiedAdLoader(configuration, unifiedAdCallback)
                gamAdLoader.loadUnifiedAd()
            }
        })
    }

    override fun destroy() {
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

    override fun onImpressionFired(view: View?) {
    }
}
