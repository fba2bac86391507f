/*
 * Adapts a Google Mobile Ads rewarded interstitial ad to the mediation layer's MediationRewardedAd
 * contract, reporting its type as REWARDED_INTERSTITIAL. A successful loadAd keeps the ad,
 * registers a paid-event listener and this object as full-screen callback, and only then calls the
 * load callback's onSuccess, keeping its result as mediationCallback. showAd needs both an
 * Activity and a stored ad, and rewards reach mediationCallback through the listener passed to
 * show. Full-screen events are relayed in the order the ads library delivers them, and failures go
 * through AdErrorReporter with the load callback.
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
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback

@Keep
class GAMRewardedInterstitialAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
) : FullScreenContentCallback(), MediationRewardedAd {

    /**
     * Holds the ad between a successful load and destroy; a failed load resets it to null, so
     * showAd falls through to the error path.
     */
    private var rewardedInterstitialAd: RewardedInterstitialAd? = null

    /**
     * Every event below is sent with a safe call, so nothing is forwarded while this is null,
     * including when onSuccess returned a callback of another type.
     */
    override var mediationCallback: MediationRewardedCallback? = null
    override var eCPM: Double? = mediationAdConfiguration.eCPM
    /**
     * Filled from the loaded ad's own unit id, which the paid listener does not use; that listener
     * passes the configured adUnitId.
     */
    override var adUnit: String? = null

    fun loadAd() {
        val request = mediationAdConfiguration.getAdRequest(
            mediationAdConfiguration.adTargeting
        )

        RewardedInterstitialAd.load(
            mediationAdConfiguration.context,
            mediationAdConfiguration.adUnitId,
            request,
            object : RewardedInterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: RewardedInterstitialAd) {
                    adUnit = interstitialAd.adUnitId

                    rewardedInterstitialAd = interstitialAd

                    // valueMicros is converted to Double and passed with SDK.GAM to
                    // getRevenuePerImpression; the same event is also logged and sent to AdLogger
                    // as AD_ECPM.
                    rewardedInterstitialAd?.setOnPaidEventListener { adValue ->
                        mediationCallback?.onAdRevenuePaid(
                            getRevenuePerImpression(adValue.valueMicros.toDouble(), SDK.GAM),
                            mediationAdConfiguration.adUnitId,
                            "GAM"
                        )

                        // All three values are turned into strings so they fit the String map that
                        // AdLogger receives.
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

                    rewardedInterstitialAd?.fullScreenContentCallback =
                        this@GAMRewardedInterstitialAd

                    // The safe cast yields null instead of throwing when onSuccess returns a
                    // non-rewarded callback.
                    mediationCallback = callback.onSuccess(this@GAMRewardedInterstitialAd)
                            as? MediationRewardedCallback
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    rewardedInterstitialAd = null
                    AdErrorReporter.reportError(201, "Failed to load ad", callback)
                }
            }
        )
    }

    /**
     * Show error cases: a non-Activity context, or a null ad from an earlier failure or destroy,
     * both make the chain yield null and trigger the elvis report.
     */
    override fun showAd(context: Context) {
        (context as? Activity)?.let { act ->
            rewardedInterstitialAd?.let {
                // Set again right before show so this instance receives the full-screen events for
                // the ad being shown.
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

    /**
     * A show failure is reported with the same show-error code that showAd uses, then passed on to
     * the base class.
     */
    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        AdErrorReporter.reportError(202, "Failed to show ad", callback)
        super.onAdFailedToShowFullScreenContent(adError)
    }

    /**
     * Closed is sent before complete on every dismissal, independent of onUserEarnedReward.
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
        get() = AdType.REWARDED_INTERSTITIAL

    override val sdk: SDK
        get() = SDK.GAM

    override val ttl: Long
        get() = mediationAdConfiguration.ttl

    /**
     * Clears only the stored ad; mediationCallback and adUnit keep their values.
     */
    override fun destroy() {
        rewardedInterstitialAd = null
    }
}
