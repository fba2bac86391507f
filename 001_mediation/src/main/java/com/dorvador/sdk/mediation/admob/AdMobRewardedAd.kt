/*
 * Loads and shows one AdMob rewarded ad and translates its events into mediation callbacks.
 * `loadAd` must run first: on success it stores the ad, hooks revenue logging, registers this
 * object as the full-screen callback and reports itself through the load callback. `showAd` needs
 * the stored ad and an Activity context. Reward, show, dismiss, click and impression events then
 * go through the `MediationRewardedCallback` returned by `onSuccess`. Load, show and show-time
 * failures are all reported through the same load callback.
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
import com.dorvador.sdk.mediation.gam.buildAdRequest
import com.dorvador.sdk.mediation.normalizeRevenue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * Acts as the FullScreenContentCallback for its own RewardedAd, so the show-time overrides below
 * receive that ad's events.
 */
@Keep
class AdMobRewardedAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationRewardedAd,MediationCallback>
) : FullScreenContentCallback(), MediationRewardedAd {

    override var eCPM: Double? = configuration.eCPM

    /**
     * Null before loading, after a failed load and after destroy; showAd treats null as a show
     * failure.
     */
    private var rewardedAd: RewardedAd? = null

    override val adUnit: String?
        get() = configuration.adUnitId

    override val adType: AdType = AdType.REWARDED

    override val sdk: SDK = SDK.ADMOB

    override val ttl: Long = configuration.ttl

    override var mediationCallback: MediationRewardedCallback? = null

    fun loadAd(){
        RewardedAd.load(configuration.context,configuration.adUnitId,configuration.buildAdRequest(configuration.adTargeting),object : RewardedAdLoadCallback(){
            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardedAd?.setOnPaidEventListener { adValue ->
                    mediationCallback?.onPaidEvent(adValue.valueMicros.normalizeRevenue( this@AdMobRewardedAd.sdk), configuration.adUnitId, this@AdMobRewardedAd.sdk.name)
                    AdLogger.log(configuration.reqId, EventType.AD_ECPM, this@AdMobRewardedAd.adType, configuration.placement.id, configuration.adUnitId, this@AdMobRewardedAd.sdk, configuration, buildMap<String, String> {
                        put("valueMicros", adValue.valueMicros.toString())
                        put("currencyCode", adValue.currencyCode)
                        put("precision", adValue.precisionType.toString())
                    })
                }
                rewardedAd?.fullScreenContentCallback = this@AdMobRewardedAd
                // The safe cast yields null when onSuccess returns a callback that is not a
                // MediationRewardedCallback, and then no events are forwarded.
                mediationCallback = callback.onSuccess(this@AdMobRewardedAd) as? MediationRewardedCallback
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                rewardedAd = null
                // The AdMob error code and message are dropped; the fixed code 201 is reported
                // instead.
                callback.onFailure(AdError(201,"Failed to load ad"))
            }
        })
    }

    override fun showAd(context: Context) {
        // Showing needs an Activity; an application or service context, or an ad that never
        // loaded, reports code 202 instead.
        if(rewardedAd!=null && context is Activity){
            rewardedAd?.show(context, OnUserEarnedRewardListener {
                reward ->
                mediationCallback?.onUserEarnedReward(Reward(reward.amount))
            })
        } else {
            callback.onFailure(AdError(202,"Failed to show ad"))
        }
    }

    override fun onAdShowedFullScreenContent(){
        mediationCallback?.onVideoStart()
    }

    /**
     * onVideoComplete is reported only here, right after the dismissal, whether or not a reward
     * was earned.
     */
    override fun onAdDismissedFullScreenContent(){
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
     * Show-time failures use the same fixed code 202 as the precondition failure in showAd.
     */
    override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
        callback.onFailure(AdError(202,"Failed to show ad"))
        super.onAdFailedToShowFullScreenContent(adError)
    }

    /**
     * Only drops the reference, so a later showAd reports code 202.
     */
    override fun destroy() {
        rewardedAd = null
    }



}
