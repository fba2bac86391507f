/*
 * Serves a Vungle SDK interstitial as the mediation layer's unified app-open ad. loadAd builds the
 * interstitial, registers this object as its listener, and loads it either directly or from the
 * markup of a bid fetched through LiftoffApiService when header bidding is on and a token is
 * given. SDK events then flow in. onAdLoaded reports success and keeps the returned app-open
 * callback, and start, end, click, impression and play-failure events are relayed to it. showAd
 * plays the ad; destroy drops it.
 */
package com.dorvador.sdk.mediation.liftoff

import android.app.Activity
import android.content.Context
import com.dorvador.internal.obfuscated.AdErrorReporter
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationAppOpenAd
import com.dorvador.sdk.mediation.MediationAppOpenCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK
import com.vungle.ads.AdConfig
import com.vungle.ads.BaseAd
import com.vungle.ads.InterstitialAd
import com.vungle.ads.InterstitialAdListener
import com.vungle.ads.VungleError

class LiftoffUnifiedAoiAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
) : MediationAppOpenAd, InterstitialAdListener {

    /**
     * Assigned in loadAd and nulled by destroy; later safe calls on it then do nothing.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Null until onAdLoaded stores the callback that onSuccess returns; events arriving earlier
     * are not forwarded.
     */
    override var mediationCallback: MediationAppOpenCallback? = null
    /**
     * Set only from a bid response, so eCPM stays null for a direct load; a bid priced 2.0 gives
     * eCPM 2.0.
     */
    private var adBidPrice: Double? = null

    override val adType: AdType
        get() = AdType.UNIFIED_AOI

    override val sdk: SDK
        get() = SDK.LIFTOFF

    override val ttl: Long
        get() = mediationAdConfiguration.ttl

    override val eCPM: Double?
        get() = adBidPrice

    fun loadAd(bidToken: String?) {
        val ad = InterstitialAd(
            mediationAdConfiguration.context,
            mediationAdConfiguration.adUnitId,
            AdConfig()
        )
        interstitialAd = ad
        // Setting the listener before loading ensures the load result is delivered here.
        ad.adListener = this

        // Header bidding: fetch the bid first and load the ad from its markup
        if (mediationAdConfiguration.isHeadersBinding && bidToken != null) {
            // Asynchronous: request errors become AdError 204 on the load callback, and the
            // response lambda picks the bid. A response after destroy sets the price without
            // loading.
            LiftoffApiService.getAd(mediationAdConfiguration.adUnitId, bidToken).enqueue(
                { error ->
                    callback.onFailure(AdError(204, error.message))
                },
                { response ->
                    response?.seatbid?.firstOrNull()?.bid?.firstOrNull()?.also { bid ->
                        adBidPrice = bid.price
                        // Only the first seat's first bid is used. Its markup is loaded, and an
                        // empty response is reported as a failure.
                        interstitialAd?.load(bid.adm)

                    } ?: callback.onFailure(AdError(204, "No bid in response"))
                }
            )
        } else {
            // With bidding off or no token, the SDK chooses the ad and no price is known.
            interstitialAd?.load()
        }
    }

    override fun showAd(context: Context) {
        // Only an Activity can host playback; other contexts report error 101 to the load
        // callback.
        if (context is Activity) {
            val provider = interstitialAd
            // Plays only if an ad is held and the SDK says it can play.
            if (provider != null && provider.canPlayAd()) {
                interstitialAd?.play()
            }
        } else {
            AdErrorReporter.report(101, "Activity context is required", callback)
        }
    }

    override fun destroy() {
        interstitialAd = null
    }

    override fun onAdClicked(baseAd: BaseAd) {
        mediationCallback?.onAdClicked()

    }

    override fun onAdEnd(baseAd: BaseAd) {
        // The end of playback is reported as the ad closing.
        mediationCallback?.onAdClosed()

    }

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        // Goes to the load callback with the SDK's code and message, because no show callback is
        // set before a load succeeds.
        callback.onFailure(AdError(adError.code, adError.errorMessage))

    }

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
        // Unlike the rewarded variant, a playback failure is forwarded as a failure carrying the
        // SDK's code and message.
        mediationCallback?.onFailure(AdError(adError.code, adError.errorMessage))

    }

    override fun onAdImpression(baseAd: BaseAd) {
        mediationCallback?.onAdImpression()

    }

    override fun onAdLeftApplication(baseAd: BaseAd) {

    }

    override fun onAdLoaded(baseAd: BaseAd) {
        // A returned callback that is not a MediationAppOpenCallback leaves mediationCallback
        // null.
        mediationCallback = callback.onSuccess(this) as? MediationAppOpenCallback

    }

    override fun onAdStart(baseAd: BaseAd) {
        // The SDK's start event is reported as the ad opening.
        mediationCallback?.onAdOpened()
    }

}
