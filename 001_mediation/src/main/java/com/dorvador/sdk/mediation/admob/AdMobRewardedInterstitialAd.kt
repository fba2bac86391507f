/*
 * Wraps a Google Mobile Ads rewarded interstitial as the SDK's MediationRewardedAd. loadAd
 * requests the ad. On success it stores the ad, attaches a paid-event listener and this object as
 * the full-screen callback, then keeps the callback returned by onSuccess. Google's full-screen
 * events are then forwarded to that callback. Show failures go to the load callback with code 202.
 */
package com.dorvador.sdk.mediation.admob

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
import com.dorvador.sdk.mediation.gam.buildAdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback

@Keep
@Suppress("unused")
class AdMobRewardedInterstitialAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<
        MediationRewardedAd,
        MediationCallback
        >
) : FullScreenContentCallback(), MediationRewardedAd {

    override val adType: AdType
        get() = AdType.REWARDED_INTERSTITIAL

    override val sdk: SDK
        get() = SDK.ADMOB

    override val adUnit: String? = configuration.adUnitId
    override val ttl: Long = configuration.ttl
    override var eCPM: Double? = configuration.eCPM

    /**
     * Stays null until onSuccess returns a MediationRewardedCallback, since the cast there is a
     * safe cast. Every forwarding call uses ?., so events arriving before that, or with another
     * callback type, are dropped.
     */
    override var mediationCallback: MediationRewardedCallback? = null

    /**
     * Set only by a successful load and cleared by a failed load or by destroy.
     */
    private var rewardedInterstitialAd: RewardedInterstitialAd? = null

    fun loadAd() {
        RewardedInterstitialAd.load(
            configuration.context,
            configuration.adUnitId,
            configuration.buildAdRequest(configuration.adTargeting),
            object : RewardedInterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedInterstitialAd) {
                    rewardedInterstitialAd = ad
                    // Each paid event is forwarded as revenue converted from micros by
                    // normalizeRevenue. It is also logged with the raw micros, currency and
                    // precision as strings.
                    ad.setOnPaidEventListener { adValue ->
                        mediationCallback?.onAdRevenuePaid(
                            normalizeRevenue(adValue.valueMicros, sdk),
                            configuration.adUnitId,
                            sdk.name
                        )
                        // Report the paid event value for this placement
                        AdLogger.logEvent(
                            configuration.reqId,
                            EventType.AD_ECPM,
                            adType,
                            configuration.placement.id,
                            configuration.adUnitId,
                            sdk,
                            configuration,
                            buildMap {
                                put("valueMicros", adValue.valueMicros.toString())
                                put("currencyCode", adValue.currencyCode)
                                put("precision", adValue.precisionType.toString())
                            },
                            64
                        )
                    }
                    // Attached before onSuccess, so the show, dismiss, click and impression
                    // overrides are wired by the time the caller can show the ad.
                    ad.fullScreenContentCallback = this@AdMobRewardedInterstitialAd
                    mediationCallback =
                        callback.onSuccess(this@AdMobRewardedInterstitialAd) as? MediationRewardedCallback
                }

                // Google's error details are not passed on: every load failure is reported as code
                // 201.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    rewardedInterstitialAd = null
                    callback.onFailure(AdError(201, "Failed to load ad"))
                }

            })
    }

    override fun showAd(context: Context) {
        val activity = context as? Activity
        // The elvis branch runs when the context is not an Activity, and also when no ad is
        // loaded, because let then yields null from the ?.show call.
        activity?.let {
            // Only the reward amount is forwarded; the reward type is not used.
            rewardedInterstitialAd?.show(it) { reward ->
                mediationCallback?.onUserEarnedReward(Reward(reward.amount))
            }
        } ?: run {
            callback.onFailure(AdError(202, "Failed to show ad"))
        }
    }

    override fun onAdShowedFullScreenContent() {
        mediationCallback?.onVideoStart()
    }

    /**
     * On each dismiss, dismissal is reported first, then video completion.
     */
    override fun onAdDismissedFullScreenContent() {
        mediationCallback?.onAdDismissed()
        mediationCallback?.onVideoComplete()
    }

    override fun onAdClicked() {
        mediationCallback?.onAdClicked()
        super.onAdClicked()
    }

    override fun onAdImpression() {
        mediationCallback?.onAdImpression()
        super.onAdImpression()
    }

    /**
     * Uses the same code 202 as showAd and reports it through the load callback before calling
     * super.
     */
    override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
        callback.onFailure(AdError(202, "Failed to show ad"))
        super.onAdFailedToShowFullScreenContent(adError)
    }

    /**
     * Only the reference is dropped; the listeners set on the ad are not cleared here.
     */
    override fun destroy() {
        rewardedInterstitialAd = null
    }
}
