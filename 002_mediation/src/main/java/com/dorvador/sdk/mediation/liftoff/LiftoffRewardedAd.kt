/*
 * Adapts a Vungle SDK rewarded ad to the mediation layer's MediationRewardedAd contract. loadAd
 * creates the SDK ad and registers this object as its listener. It then loads directly, or, when
 * header bidding is on and a token is given, first asks LiftoffApiService for a bid and loads that
 * bid's markup. The SDK then drives the listener methods. onAdLoaded hands this ad to the load
 * callback and keeps the returned show callback, which later playback events go to; showAd plays
 * the loaded ad and destroy drops it.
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
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.MediationRewardedCallback
import com.dorvador.sdk.mediation.SDK
import com.vungle.ads.AdConfig
import com.vungle.ads.BaseAd
import com.vungle.ads.RewardedAd
import com.vungle.ads.RewardedAdListener
import com.vungle.ads.VungleError

class LiftoffRewardedAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
) : MediationRewardedAd, RewardedAdListener {

    /**
     * Set by loadAd and cleared by destroy; after destroy, the safe calls on it skip any play or
     * load.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Stays null until onAdLoaded, so SDK events before that are dropped, as are all events when
     * onSuccess returns another callback type.
     */
    override var mediationCallback: MediationRewardedCallback? = null
    /**
     * Only the bidding path sets this, so eCPM is null after a direct load; a chosen bid priced
     * 1.5 makes eCPM 1.5.
     */
    private var adBidPrice: Double? = null

    override val adType: AdType
        get() = AdType.REWARDED

    override val sdk: SDK
        get() = SDK.LIFTOFF

    override val ttl: Long
        get() = configuration.ttl

    override val eCPM: Double?
        get() = adBidPrice

    override fun showAd(context: Context) {
        // Playing needs an Activity; any other context is reported as error 101 through the load
        // callback, and nothing plays.
        if (context is Activity) {
            val provider = rewardedAd
            // Plays only when an ad exists and the SDK reports it ready.
            if (provider != null && provider.canPlayAd()) {
                rewardedAd?.play()
            }
        } else {
            AdErrorReporter.report(101, "Activity context is required", callback)
        }
    }

    override fun destroy() {
        rewardedAd = null
    }

    fun loadAd(bidToken: String?) {
        val ad = RewardedAd(
            configuration.context,
            configuration.adUnitId,
            AdConfig()
        )
        rewardedAd = ad
        // The listener is set before either load path starts, so every load and playback event
        // reaches this object.
        ad.adListener = this

        // Header bidding: fetch the bid first and load the ad from its markup
        if (configuration.isHeadersBinding && bidToken != null) {
            // Runs asynchronously: the first lambda turns a request failure into error 204, and
            // the second handles the parsed response. If destroy ran first, a bid still sets the
            // price but nothing loads.
            LiftoffApiService.getAd(configuration.adUnitId, bidToken).enqueue(
                { error ->
                    callback.onFailure(AdError(204, error.message))
                },
                { response ->
                    response?.seatbid?.firstOrNull()?.bid?.firstOrNull()?.also { bid ->
                        adBidPrice = bid.price
                        // Only the first bid of the first seat is used. An empty or missing
                        // response is reported as a failure.
                        rewardedAd?.load(bid.adm)
                    } ?: callback.onFailure(AdError(204, "No bid in response"))
                }
            )
        } else {
            rewardedAd?.load()
        }
    }

    override fun onAdClicked(baseAd: BaseAd) {
        mediationCallback?.onAdClicked()
    }

    override fun onAdEnd(baseAd: BaseAd) {
        mediationCallback?.onVideoClosed()
    }

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        // Load failures go to the load callback, since no show callback exists yet, keeping the
        // SDK's code and message.
        callback.onFailure(AdError(adError.code, adError.errorMessage))
    }

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
        // A playback failure is passed on as the video closing, without the error details.
        mediationCallback?.onVideoClosed()
    }

    override fun onAdImpression(baseAd: BaseAd) {
        mediationCallback?.onAdImpression()
    }

    override fun onAdLeftApplication(baseAd: BaseAd) {

    }

    override fun onAdLoaded(baseAd: BaseAd) {
        // onSuccess returns the callback for show events; a result that is not a
        // MediationRewardedCallback leaves the field null.
        mediationCallback = callback.onSuccess(this) as? MediationRewardedCallback
    }

    override fun onAdRewarded(baseAd: BaseAd) {
        // The SDK's reward event is reported as the video completing.
        mediationCallback?.onVideoComplete()

    }

    override fun onAdStart(baseAd: BaseAd) {
        mediationCallback?.onVideoStart()
    }

}
