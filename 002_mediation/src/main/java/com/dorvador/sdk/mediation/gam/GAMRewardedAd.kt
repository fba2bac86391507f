/*
 * Wraps a Google Mobile Ads rewarded ad so the mediation layer can drive it through
 * MediationRewardedAd. loadAd requests the ad. On success it stores the ad, attaches a paid-event
 * listener and registers itself as the full-screen callback, then passes itself to the load
 * callback, whose result becomes mediationCallback. showAd presents the stored ad from an
 * Activity, and the full-screen overrides forward show, dismiss, impression and click events to
 * mediationCallback. Load and show failures go to AdErrorReporter together with the load callback.
 */
package com.dorvador.sdk.mediation.gam

import android.app.Activity
import android.content.Context

import androidx.annotation.Keep

import com.dorvador.internal.obfuscated.AdErrorReporter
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
import com.dorvador.sdk.mediation.getRevenuePerImpression
import com.dorvador.sdk.mediation.util.log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

@Keep
class GAMRewardedAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
) : FullScreenContentCallback(), MediationRewardedAd {

    /**
     * Null before a successful load, after a failed load and after destroy; showAd only displays
     * the ad while this is set.
     */
    private var rewardedAd: RewardedAd? = null

    /**
     * Assigned from the onSuccess result; until then, or if that result is not a
     * MediationRewardedCallback, every forwarded event is dropped by the safe calls.
     */
    override var mediationCallback: MediationRewardedCallback? = null
    override var eCPM: Double? = mediationAdConfiguration.eCPM
    /**
     * Stays null until onAdLoaded copies the unit id that the loaded ad reports.
     */
    override var adUnit: String? = null

    fun loadAd() {
        val request = mediationAdConfiguration.getAdRequest(
            mediationAdConfiguration.adTargeting
        )

        RewardedAd.load(
            mediationAdConfiguration.context,
            mediationAdConfiguration.adUnitId,
            request,
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    adUnit = rewardedAd.adUnitId

                    this@GAMRewardedAd.rewardedAd = rewardedAd

                    // The listener reads mediationCallback when a paid event fires, not when it is
                    // registered, so it sees the value assigned at the end of onAdLoaded.
                    this@GAMRewardedAd.rewardedAd?.setOnPaidEventListener { adValue ->
                        mediationCallback?.onAdRevenuePaid(
                            getRevenuePerImpression(adValue.valueMicros.toDouble(), SDK.GAM),
                            mediationAdConfiguration.adUnitId,
                            "GAM"
                        )

                        // Logs the raw micros, currency and precision as strings next to the
                        // converted revenue.
                        val params = mapOf(
                            "valueMicros" to adValue.valueMicros.toString(),
                            "currencyCode" to adValue.currencyCode,
                            "precision" to adValue.precisionType.toString()
                        )
                        params.toString().log("ad impression ecpm")

                        AdLogger.logEvent(
                            requestId = mediationAdConfiguration.reqId,
                            eventType = EventType.AD_ECPM,
                            adType = adType,
                            placement = mediationAdConfiguration.placement.id,
                            adUnitId = mediationAdConfiguration.adUnitId,
                            sdk = sdk,
                            configuration = mediationAdConfiguration,
                            params = params
                        )
                    }

                    this@GAMRewardedAd.rewardedAd?.fullScreenContentCallback =
                        this@GAMRewardedAd

                    // onSuccess runs last, so the ad, listener and full-screen callback are all in
                    // place before the mediation layer can call showAd.
                    mediationCallback = callback.onSuccess(this@GAMRewardedAd)
                            as? MediationRewardedCallback
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    rewardedAd = null
                    AdErrorReporter.reportError(201, "Failed to load ad", callback)
                }
            }
        )
    }

    /**
     * If context is not an Activity, or no ad is stored, the chain yields null and the elvis
     * reports the show error; for example, showAd(activity) after destroy takes that path. When
     * both are present, show returns Unit and no error is reported.
     */
    override fun showAd(context: Context) {
        (context as? Activity)?.let { act ->
            rewardedAd?.let {
                it.fullScreenContentCallback = this
                it.show(act, OnUserEarnedRewardListener { reward ->
                    mediationCallback?.onUserEarnedReward(Reward(reward.amount))
                })
            }
        } ?: AdErrorReporter.reportError(202, "Failed to show ad", callback)
    }

    override fun onAdShowedFullScreenContent() {
        mediationCallback?.onVideoStart()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        AdErrorReporter.reportError(202, "Failed to show ad", callback)
        super.onAdFailedToShowFullScreenContent(adError)
    }

    /**
     * Dismissal always sends onVideoClosed and then onVideoComplete, whether or not a reward was
     * earned.
     */
    override fun onAdDismissedFullScreenContent() {
        mediationCallback?.onVideoClosed()
        mediationCallback?.onVideoComplete()
    }

    override fun onAdImpression() {
        mediationCallback?.onAdImpression()
        super.onAdImpression()
    }

    override fun onAdClicked() {
        mediationCallback?.onAdClicked()
        super.onAdClicked()
    }

    override val adType: AdType
        get() = AdType.REWARDED

    override val sdk: SDK
        get() = SDK.GAM

    override val ttl: Long
        get() = mediationAdConfiguration.ttl

    /**
     * Only drops the reference; a later showAd then reports the show error.
     */
    override fun destroy() {
        rewardedAd = null
    }
}
