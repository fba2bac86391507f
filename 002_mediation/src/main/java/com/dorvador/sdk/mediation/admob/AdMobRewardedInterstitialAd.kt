/*
 * Wraps an AdMob rewarded interstitial as a MediationRewardedAd. loadAd requests the ad. On
 * success it stores the ad, attaches a paid-event listener, and registers this object as the ad's
 * FullScreenContentCallback. It then hands itself to the load callback and keeps the callback that
 * call returns. Show, dismiss, click, impression and show-failure events then reach that stored
 * mediationCallback. showAd works only after a successful load, and destroy drops the loaded ad.
 */
package com.dorvador.sdk.mediation.admob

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
import com.dorvador.sdk.mediation.gam.getAdRequest
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback

@Keep
class AdMobRewardedInterstitialAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
) : FullScreenContentCallback(), MediationRewardedAd {

    /**
     * Null until onAdLoaded runs, and set back to null by a load failure or destroy; showAd
     * refuses to show while it is null.
     */
    private var rewardedInterstitialAd: RewardedInterstitialAd? = null
    /**
     * Assigned from the value callback.onSuccess returns. If that value is not a
     * MediationRewardedCallback it stays null, and every forwarded event is then skipped by the
     * safe calls.
     */
    override var mediationCallback: MediationRewardedCallback? = null

    override val adType: AdType = AdType.REWARDED_INTERSTITIAL
    override val sdk = SDK.ADMOB
    override val ttl: Long = configuration.ttl
    override var eCPM: Double? = configuration.eCPM
    override val adUnit: String?
        get() = configuration.adUnitId

    fun loadAd() {
        RewardedInterstitialAd.load(
            configuration.context,
            configuration.adUnitId,
            configuration.getAdRequest(configuration.adTargeting),
            object : RewardedInterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedInterstitialAd) {
                    rewardedInterstitialAd = ad
                    // The listener reads mediationCallback only when a paid event fires, so it
                    // sees the value assigned a few lines below, not the null present at
                    // registration.
                    rewardedInterstitialAd?.setOnPaidEventListener { adValue ->
                        mediationCallback?.onAdRevenuePaid(
                            getRevenuePerImpression(adValue.valueMicros.toDouble(), sdk),
                            configuration.adUnitId,
                            sdk.name
                        )

                        // Logs the raw micros, currency and precision as an AD_ECPM event,
                        // alongside the converted revenue passed to onAdRevenuePaid.
                        AdLogger.logEvent(
                            requestId = configuration.reqId,
                            eventType = EventType.AD_ECPM,
                            adType = adType,
                            placement = configuration.placement.id,
                            adUnitId = configuration.adUnitId,
                            sdk = sdk,
                            configuration = configuration,
                            params = buildMap {
                                put("valueMicros", adValue.valueMicros.toString())
                                put("currencyCode", adValue.currencyCode)
                                put("precision", adValue.precisionType.toString())
                            }
                        )
                    }
                    rewardedInterstitialAd?.fullScreenContentCallback =
                        this@AdMobRewardedInterstitialAd
                    // Runs last so that the ad and its listeners are fully set up before the
                    // mediation layer learns the load succeeded.
                    mediationCallback =
                        callback.onSuccess(this@AdMobRewardedInterstitialAd) as? MediationRewardedCallback
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    rewardedInterstitialAd = null
                    // The loadAdError details are not passed on; the mediation layer only receives
                    // code 201 with a fixed message.
                    AdErrorReporter.report(201, "Failed to load ad", callback)
                }
            }
        )
    }

    override fun showAd(context: Context) {
        // A loaded ad alone is not enough: a non-Activity Context, such as an application context,
        // also falls through to the 202 report.
        if (rewardedInterstitialAd != null && context is Activity)
            rewardedInterstitialAd?.show(context) {
                // Only the reward amount is carried into Reward; the reward type from the item is
                // dropped.
                mediationCallback?.onUserEarnedReward(Reward(it.amount))
            }
        else
            AdErrorReporter.report(202, "Failed to show ad", callback)
    }

    override fun onAdShowedFullScreenContent() {
        mediationCallback?.onVideoStart()
    }

    /**
     * Every dismissal sends close and then complete, whether or not a reward was earned.
     */
    override fun onAdDismissedFullScreenContent() {
        mediationCallback?.onVideoClosed()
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

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        // Uses the same code 202 as the precondition failure in showAd, so callers cannot tell the
        // two cases apart.
        AdErrorReporter.report(202, "Failed to show ad", callback)
        super.onAdFailedToShowFullScreenContent(adError)
    }

    override fun destroy() {
        // After this, showAd reports 202 until loadAd succeeds again.
        rewardedInterstitialAd = null
    }
}
