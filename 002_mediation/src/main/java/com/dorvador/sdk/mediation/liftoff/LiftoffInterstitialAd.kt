/*
 * Adapts a Vungle SDK interstitial to the mediation interfaces. loadAd creates the SDK ad with
 * this object as listener and loads it, either directly or with markup from a header-bidding
 * response. When the SDK reports the load, this object is handed to onSuccess, and the interaction
 * callback it returns receives the later start, impression, click and close events. Every load
 * failure goes to the load callback's onFailure.
 */
package com.dorvador.sdk.mediation.liftoff

import android.app.Activity
import android.content.Context
import com.dorvador.internal.obfuscated.AdErrorReporter
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationInterstitialCallback
import com.dorvador.sdk.mediation.SDK
import com.vungle.ads.AdConfig
import com.vungle.ads.BaseAd
import com.vungle.ads.InterstitialAd
import com.vungle.ads.InterstitialAdListener
import com.vungle.ads.VungleError

class LiftoffInterstitialAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
) : MediationInterstitialAd, InterstitialAdListener {

    override var mediationCallback: MediationInterstitialCallback? = null
    override val adType: AdType
        get() = AdType.INTERSTITIAL
    override val sdk: SDK
        get() = SDK.LIFTOFF
    override val ttl: Long
        get() = configuration.ttl
    private var interstitialAd: InterstitialAd? = null
    override val eCPM: Double?
        get() = adBidPrice
    /**
     * Set only from a header-bidding response, so eCPM stays null for ads loaded without a bid
     * token.
     */
    private var adBidPrice: Double? = null

    fun loadAd(bidToken: String?) {
        interstitialAd = InterstitialAd(configuration.context, configuration.adUnitId, AdConfig())
        interstitialAd?.adListener = this
        if (configuration.isHeadersBinding && bidToken != null) {
            LiftoffApiService.getAd(configuration.adUnitId, bidToken).enqueue({
                // The enqueue helper sends HTTP 204, other non-2xx statuses and network failures
                // here, so every bid-request failure becomes code 204, with the status code or
                // exception message as its text.
                callback.onFailure(
                    AdError(
                        204, it.message
                    )
                )
            }, {
                // Only the first bid of the first seat is used: its price becomes the eCPM and its
                // adm markup is what the SDK loads.
                val bidDetails = it?.seatbid?.firstOrNull()?.bid?.firstOrNull()
                if (bidDetails != null) {
                    adBidPrice = bidDetails.price
                    interstitialAd?.load(bidDetails.adm)
                } else {
                    callback.onFailure(AdError(204, "No bid"))
                }
            })
        } else {
            interstitialAd?.load()
        }
    }

    override fun showAd(context: Context) {
        if (context is Activity) {
            // If the ad cannot play yet, nothing is reported and no callback fires.
            if (interstitialAd?.canPlayAd() == true) {
                interstitialAd?.play()
            }
        } else {
            AdErrorReporter.report(
                101,
                "Activity context is required",
                callback
            )
        }
    }

    override fun destroy() {
        // Only drops the reference, so a later showAd finds null and does nothing.
        interstitialAd = null
    }

    override fun onAdClicked(baseAd: BaseAd) {
        mediationCallback?.onAdClicked()
    }

    override fun onAdEnd(baseAd: BaseAd) {
        mediationCallback?.onAdClosed()
    }

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        callback.onFailure(adError.run{AdError(code, errorMessage)})
    }

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
        // The load has already succeeded, so a failed play ends as a close.
        mediationCallback?.onAdClosed()
    }

    override fun onAdImpression(baseAd: BaseAd) {
        mediationCallback?.onAdImpression()
    }

    override fun onAdLeftApplication(baseAd: BaseAd) {

    }

    override fun onAdLoaded(baseAd: BaseAd) {
        // If onSuccess does not return a MediationInterstitialCallback, the safe cast leaves
        // mediationCallback null and later events are dropped.
        mediationCallback = callback.onSuccess(this) as? MediationInterstitialCallback
    }

    override fun onAdStart(baseAd: BaseAd) {
        mediationCallback?.onAdOpened()
    }
}
