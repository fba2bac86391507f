/*
 * Bridges a DorvaDor banner load into a Google Mobile Ads mediation banner request. loadAd builds
 * a DorvaDorAdLoader wired to the two inner listeners, which run the rest of the flow. On a
 * successful load the ad's view is stored and the Google load callback's onSuccess returns a
 * banner callback. Later click and impression events are forwarded through that callback. Failures
 * are converted into a Google AdError.
 */
package com.dorvador.sdk.mediation.customevent

import android.util.Log
import android.view.View

import androidx.annotation.Keep

import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdEventsListener
import com.dorvador.sdk.mediation.AdRequestConfiguration
import com.dorvador.sdk.mediation.DorvaDorAdLoader
import com.dorvador.sdk.mediation.MediationAdListener
import com.dorvador.sdk.mediation.util.sdkLog
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration

@Suppress("ConstructorParameterNaming")
@Keep
class DorvaDorCustomEventBannerAd(
    private val configuration: MediationBannerAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>,
    private val serverParameter: ServerParameter?
) : MediationBannerAd {

    /**
     * Stays null until onSuccess returns it, so click or impression events that arrive before a
     * successful load are silently dropped.
     */
    private var bannerAdCallback: MediationBannerAdCallback? = null
    private var adView: View? = null

    fun loadAd() {
        val adLoader = DorvaDorAdLoader.builder()
            .withAdsListener(BannerAdListener())
            .withAdsEventsListener(BannerAdEventListener())
            .build()
        // With no server parameter the request goes out with an empty placement id and no bid
        // price range.
        adLoader.loadAdForCustomEvent(
            AdRequestConfiguration.builder(
                configuration.context,
                serverParameter?.placementId ?: ""
            ).yieldGroupBidPriceRange(serverParameter?.yieldGroupBidPriceRange)
                .build()
        )
    }

    /**
     * Before a load succeeds this returns a fresh blank View, so callers always get a non-null
     * view.
     */
    override fun getView(): View = adView ?: View(configuration.context)

    inner class BannerAdListener : MediationAdListener() {
        override fun onBannerAdLoaded(ad: com.dorvador.sdk.mediation.MediationBannerAd) {
            super.onBannerAdLoaded(ad)
            // adView is set before onSuccess so that getView already returns the loaded view if
            // Google asks for it during that call.
            adView = ad.view
            sdkLog()("CustomMediationEvent", "banner ad loaded with eCPM ${ad.eCPM}")
            bannerAdCallback = callback.onSuccess(this@DorvaDorCustomEventBannerAd)
        }

        override fun onFailure(adError: AdError) {
            sdkLog()("CustomMediationEvent", "banner ad call failed with error ${adError.errorMessage}")
            // A null error message becomes an empty string, and the error domain is always empty.
            callback.onFailure(
                com.google.android.gms.ads.AdError(adError.errorCode, adError.errorMessage ?: "", "")
            )
        }
    }

    inner class BannerAdEventListener : AdEventsListener() {
        override fun onAdClicked() {
            bannerAdCallback?.reportAdClicked()
        }

        override fun onAdImpression() {
            bannerAdCallback?.reportAdImpression()
        }

        /**
         * Revenue events are only logged here and are not passed on to the Google callback.
         */
        override fun onAdRevenuePaid(revenue: Double, adUnitId: String, network: String) {
            Log.d("checkHere", "DorvadorCustomEvent onAdRevenuePaid revenue = $revenue adUnitId = $adUnitId network = $network")
        }
    }
}
