package com.dorvador.sdk.mediation.amazon

import com.dorvador.internal.obfuscated.AdFailureReporter
import com.dorvador.sdk.mediation.gam.GAMUnifiedAdLoader
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdResponse

internal class UnifiedBidCallback(private val loader: AmazonUnifiedAdLoader) : DTBAdCallback {
    /**
     * A failed bid falls back to GAM without Amazon values, on the same configuration and
     * callback.
     */
    override fun onFailure(error: AdError) {
        GAMUnifiedAdLoader(
            this.loader.configuration, this.loader.unifiedAdCallback
        ).loadUnifiedAd()
    }

    override fun onSuccess(response: DTBAdResponse) {
        // make sure the mmPartner is present and is valid
        when (loader.configuration.mmPartner) {
            // Google Ad Manager Partner
            "GAM" -> {
                // The first value of each Amazon display bid key is passed to the GAM loader
                val params = response.defaultDisplayAdsRequestCustomParams
                // Only the first value of each key is kept, so ["x","y"] gives "x". An absent key
                // maps to null, but an empty list throws.
                val amazonBids = mapOf(
                    "amzn_b" to params["amzn_b"]?.get(0),
                    "amzn_h" to params["amzn_h"]?.get(0),
                    "amznslots" to params["amznslots"]?.get(0),
                    "amznp" to params["amznp"]?.get(0)
                )

                // Reuses the caller's configuration and callback, so the GAM result goes straight
                // to the caller.
                GAMUnifiedAdLoader(
                    loader.configuration, loader.unifiedAdCallback
                ).loadUnifiedAd(amazonBids)
            }
            // Any other partner is reported as unsupported
            else -> {
                AdFailureReporter.notifyLoadFailure(
                    305,
                    "Bidder partner undefined or unsupported",
                    loader.unifiedAdCallback
                )
            }
        }
    }
}
