/*
 * Wraps a Google Mobile Ads rewarded interstitial as a mediation rewarded ad. loadAd requests the
 * ad. On success it keeps the ad, adds a paid-event listener that reports normalized revenue and
 * logs the raw value, routes full-screen events to this object, and then passes itself to the load
 * callback. That call's result becomes the event callback. showAd needs a loaded ad and an
 * Activity, and reports code 202 otherwise. SDK full-screen events are forwarded to
 * mediationCallback, and any event is dropped while that is null.
 */
package com.dorvador.sdk.mediation.gam

import android.app.Activity
import android.content.Context

import androidx.annotation.Keep

import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdLogger
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.EventType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.MediationRewardedCallback
import com.dorvador.sdk.mediation.Reward
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.normalizeRevenue
import com.dorvador.sdk.mediation.util.logMessage
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback

/**
 * Implementation of Google Ad Manager rewarded interstitial ad
 */
@Keep
class GAMRewardedInterstitialAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>,
) : FullScreenContentCallback(),
    MediationRewardedAd {

    /**
     * Null until a load succeeds, and again after a failed load or destroy; showAd fails while it
     * is null.
     */
    private var rewardedInterstitialAd: RewardedInterstitialAd? = null

    /**
     * To handle callbacks for rewarded ad
     */
    override var mediationCallback: MediationRewardedCallback? = null

    /**
     * eCPM taken from the configuration
     */
    override var eCPM: Double? = mediationAdConfiguration.eCPM

    /**
     * Ad unit ID of the loaded ad
     */
    override var adUnit: String? = null

    /**
     * Ad Type
     */
    override val adType: AdType
        get() = AdType.REWARDED_INTERSTITIAL

    /**
     * SDK
     */
    override val sdk: SDK
        get() = SDK.GAM

    /**
     * TTL value for ad
     */
    override val ttl: Long
        get() = mediationAdConfiguration.ttl

    /**
     * Load rewarded interstitial ad
     */
    fun loadAd() {

        val adRequest = mediationAdConfiguration.buildAdRequest(
            mediationAdConfiguration.adTargeting
        )

        // Loading is asynchronous, so exactly one of onAdLoaded or onAdFailedToLoad later settles
        // this object.
        RewardedInterstitialAd.load(
            mediationAdConfiguration.context,
            mediationAdConfiguration.adUnitId,
            adRequest,
            object : RewardedInterstitialAdLoadCallback() {
                // The ad, paid listener and full-screen callback are all in place before onSuccess
                // runs, so the caller receives a fully wired ad.
                override fun onAdLoaded(ad: RewardedInterstitialAd) {
                    adUnit = ad.adUnitId
                    this@GAMRewardedInterstitialAd.rewardedInterstitialAd = ad
                    // Revenue is reported with the configured ad unit ID, not the adUnit read from
                    // the loaded ad.
                    ad.setOnPaidEventListener {
                        mediationCallback?.onPaidEvent(
                            it.valueMicros.normalizeRevenue(SDK.GAM),
                            mediationAdConfiguration.adUnitId,
                            "GAM"
                        )
                        AdLogger.log(
                            mediationAdConfiguration.reqId,
                            EventType.AD_ECPM,
                            adType,
                            mediationAdConfiguration.placement.id,
                            mediationAdConfiguration.adUnitId,
                            sdk,
                            mediationAdConfiguration,
                            mutableMapOf<String, String>().apply {
                                // The raw micros value is logged here, while onPaidEvent above
                                // gets the value normalized for GAM.
                                put("valueMicros", it.valueMicros.toString())
                                put("currencyCode", it.currencyCode)
                                put("precision", it.precisionType.toString())
                                logMessage("$this", "ad impression ecpm")
                            }
                        )
                    }
                    ad.fullScreenContentCallback = this@GAMRewardedInterstitialAd
                    // The as? cast gives null if onSuccess returns a callback of another type, and
                    // later events then go nowhere.
                    this@GAMRewardedInterstitialAd.mediationCallback =
                        callback.onSuccess(this@GAMRewardedInterstitialAd) as? MediationRewardedCallback
                }

                // The SDK's error details are not passed on, so every load failure becomes code
                // 201.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    this@GAMRewardedInterstitialAd.rewardedInterstitialAd = null
                    this@GAMRewardedInterstitialAd.callback.onFailure(
                        AdError(
                            201,
                            "Failed to load ad"
                        )
                    )
                }
            })
    }

    /**
     * Show ad if eligible
     */
    override fun showAd(context: Context) {
        // takeIf yields null when no ad is loaded or the context is not an Activity. let returns
        // Unit otherwise, so run only handles those failure cases.
        rewardedInterstitialAd?.takeIf { context is Activity }?.let {
            it.fullScreenContentCallback = this
            // The reward's amount is passed on, and its type is dropped.
            it.show(context as Activity) { item ->
                mediationCallback?.onUserEarnedReward(Reward(item.amount))
            }
        } ?: run {
            callback.onFailure(
                AdError(
                    202,
                    "Failed to show ad"
                )
            )
        }
    }

    /**
     * To report ad did start video
     */
    override fun onAdShowedFullScreenContent() {
        mediationCallback?.onVideoStart()
    }

    /**
     * Ad Show failed
     */
    override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
        // This is the same code 202 that showAd uses for its own failure, so callers see both
        // cases alike.
        callback.onFailure(
            AdError(
                202,
                "Failed to show ad"
            )
        )
        super.onAdFailedToShowFullScreenContent(adError)
    }

    /**
     * To report ad dismissed
     */
    override fun onAdDismissedFullScreenContent() {
        // Dismissal always reports completion as well, whether or not a reward was earned.
        mediationCallback?.onAdDismissed()
        mediationCallback?.onVideoComplete()
    }

    /**
     * Report ad impression
     */
    override fun onAdImpression() {
        mediationCallback?.onAdImpression()
        super.onAdImpression()
    }

    /**
     * Report ad click
     */
    override fun onAdClicked() {
        mediationCallback?.onAdClicked()
        super.onAdClicked()
    }

    /**
     * Releases the loaded ad
     */
    override fun destroy() {
        // Only the reference is cleared. Later showAd calls report code 202.
        rewardedInterstitialAd = null
    }
}
