/*
 * Bridges one interstitial request from the Google Mobile Ads mediation layer to the DorvaDor
 * loader. loadAd starts the request with two inner listeners attached. When the ad arrives,
 * InterstitialAdListener stores it and hands this object to the load callback, keeping the
 * returned MediationInterstitialAdCallback for later reports. InterstitialEventListener then
 * forwards clicks and impressions through that callback, and showAd displays the stored ad. Both
 * fields stay null until the load succeeds, so events and show requests that arrive earlier are
 * dropped by the null-checked calls.
 */
package com.dorvador.sdk.mediation.customevent

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.annotation.Keep
import com.dorvador.sdk.mediation.AdRequestConfiguration
import com.dorvador.sdk.mediation.DorvaDorAdLoader
import com.dorvador.sdk.mediation.InterstitialAdEventsListener
import com.dorvador.sdk.mediation.MediationAdListener
import com.dorvador.sdk.mediation.MediationInterstitialAd as InterstitialAd
import com.dorvador.sdk.mediation.util.sdkLog
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration

@Keep
class DorvaDorCustomInterstitialAd(
    private val configuration: MediationInterstitialAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>,
    private val serverParameter: ServerParameter?
) : MediationInterstitialAd {

    /**
     * Set only from the return value of callback.onSuccess, so it is null before a successful load
     * and click, impression and show-failure reports are skipped until then.
     */
    private var interstitialAdCallback: MediationInterstitialAdCallback? = null
    private var interstitialAd: InterstitialAd? = null


    fun loadAd() {
        val dorvadorAdLoader = DorvaDorAdLoader.builder()
            .withAdsListener(InterstitialAdListener())
            .withInterstitialAdEventsListener(InterstitialEventListener())
            .build()
        // A missing server parameter still issues a request, with an empty placement id and a null
        // bid price range.
        dorvadorAdLoader.loadAdForCustomEvent(
            AdRequestConfiguration.builder(
                configuration.context,
                serverParameter?.placementId ?: ""
            )
                .yieldGroupBidPriceRange(serverParameter?.yieldGroupBidPriceRange)
                .build()
        )
    }

    override fun showAd(context: Context) {
        if (context is Activity) {
            sdkLog("CustomMediationEvent", "interstitial ad shown")
            // Does nothing if no ad has loaded yet.
            interstitialAd?.showAd(context)
        } else {
            sdkLog("CustomMediationEvent", "interstitial failed activity context is required")
            // Showing needs an Activity; any other Context is reported as failure 506 through the
            // show callback, and nothing is shown.
            interstitialAdCallback?.onAdFailedToShow(AdError(506, "Activity context is required", ""))
        }
    }

    inner class InterstitialAdListener : MediationAdListener() {
        override fun onInterstitialAdLoaded(ad: InterstitialAd) {
            super.onInterstitialAdLoaded(ad)
            sdkLog("CustomMediationEvent", "interstitial ad call success with eCPM ${ad.eCPM}")
            // The ad is stored before onSuccess hands this object over, so showAd can reach it
            // once the mediation layer holds the object.
            this@DorvaDorCustomInterstitialAd.interstitialAd = ad
            interstitialAdCallback =
                callback.onSuccess(this@DorvaDorCustomInterstitialAd)
        }
        override fun onFailure(adError: com.dorvador.sdk.mediation.AdError) {
            sdkLog("CustomMediationEvent", "interstitial ad call failed with error ${adError.errorMessage}")
            // Keeps the DorvaDor error code as it is, turns a null message into an empty string
            // and uses an empty domain.
            callback.onFailure(
                AdError(
                    adError.errorCode,
                    adError.errorMessage ?: "",
                    ""
                )
            )
        }
    }
    inner class InterstitialEventListener : InterstitialAdEventsListener() {
        override fun onAdClicked() {
            interstitialAdCallback?.reportAdClicked()
        }

        override fun onAdImpression() {
            interstitialAdCallback?.reportAdImpression()
        }

        /**
         * Opening and closing are not forwarded to interstitialAdCallback.
         */
        override fun onAdOpened() {
        }

        override fun onAdClosed() {
        }
        /**
         * Revenue is only written to the debug log and is not reported through
         * interstitialAdCallback.
         */
        override fun onAdRevenuePaid(revenue: Double, adUnitId: String, network: String) {
            Log.d(
                "checkHere",
                "DorvadorCustomEvent onAdRevenuePaid revenue = $revenue adUnitId = $adUnitId network = $network"
            )
        }
    }
}
