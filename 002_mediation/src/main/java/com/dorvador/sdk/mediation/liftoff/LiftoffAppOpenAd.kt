/*
 * Loads and shows an app-open ad through the Vungle SDK's interstitial format and relays the SDK's
 * listener events to the mediation layer. The load outcome goes to the load callback. Once loaded,
 * the callback returned by onSuccess receives open, impression, click, close and play-failure
 * events. With header bidding enabled and a bid token present, the ad markup comes from a bid
 * fetched through LiftoffApiService, and its price becomes eCPM. Otherwise the SDK loads by itself
 * and eCPM stays null.
 */
package com.dorvador.sdk.mediation.liftoff

import android.app.Activity
import android.content.Context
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

class LiftoffAppOpenAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
) : MediationAppOpenAd, InterstitialAdListener {

    override var mediationCallback: MediationAppOpenCallback? = null

    private var appOpenAd: InterstitialAd? = null
    private var adBidPrice: Double? = null

    override val adType: AdType get() = AdType.APP_OPEN
    override val sdk: SDK get() = SDK.LIFTOFF
    override val ttl: Long get() = configuration.ttl
    override val eCPM: Double? get() = adBidPrice

    /**
     * Only the first bid of the first seat is used; a failed request or a response without such a
     * bid is reported to the load callback with code 204.
     */
    fun loadAd(bidToken: String?) {
        appOpenAd = InterstitialAd(configuration.context, configuration.adUnitId, AdConfig())

        // Set before either load path runs, so that onAdLoaded or onAdFailedToLoad reaches this
        // object.
        appOpenAd?.adListener = this

        if (configuration.isHeadersBinding && bidToken != null) {
            LiftoffApiService.getAd(configuration.adUnitId, bidToken).enqueue(
                error = { callback.onFailure(AdError(204, it.message)) },
                success = { response ->
                    response?.seatbid?.firstOrNull()?.bid?.firstOrNull()?.also {
                        adBidPrice = it.price
                        appOpenAd?.load(it.adm)
                    } ?: callback.onFailure(AdError(204, "No bid in response"))
                }
            )
        } else {
            appOpenAd?.load()
        }
    }

    /**
     * Does nothing when the ad was never created or canPlayAd is false. A non-Activity context is
     * reported as error 101 through mediationCallback, which is still null before the ad has
     * loaded.
     */
    override fun showAd(context: Context) {
        if (context is Activity) {
            appOpenAd?.let {
                if (it.canPlayAd()) {
                    it.play(context)
                }
            }
        } else {
            mediationCallback?.onFailure(AdError(101, "Activity context is required"))
        }
    }

    override fun destroy() {
    }

    override fun onAdLoaded(baseAd: BaseAd) {
        // The as? cast leaves mediationCallback null if onSuccess returns another callback type,
        // and every later event is then dropped.
        mediationCallback = callback.onSuccess(this) as? MediationAppOpenCallback
    }

    override fun onAdStart(baseAd: BaseAd) {
        mediationCallback?.onAdOpened()
    }

    override fun onAdImpression(baseAd: BaseAd) {
        mediationCallback?.onAdImpression()
    }

    override fun onAdClicked(baseAd: BaseAd) {
        mediationCallback?.onAdClicked()
    }

    override fun onAdLeftApplication(baseAd: BaseAd) = Unit
    override fun onAdEnd(baseAd: BaseAd) {
        // Detaching the listener first keeps any further SDK events for this ad from reaching the
        // mediation callback after close.
        appOpenAd?.adListener = null
        mediationCallback?.onAdClosed()
    }

    /**
     * Load failures go to the load callback, while play failures below go to the callback obtained
     * on success.
     */
    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) =
        callback.onFailure(AdError(adError.code, adError.errorMessage))

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
        mediationCallback?.onFailure(AdError(adError.code, adError.errorMessage))
    }
}
