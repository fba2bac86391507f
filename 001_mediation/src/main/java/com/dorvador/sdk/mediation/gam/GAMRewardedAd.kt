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
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * Implementation of Google Ad Manager's (GAM) rewarded ad.
 */
@Keep
class GAMRewardedAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>,
) : FullScreenContentCallback(),
    MediationRewardedAd {

    // Stores the loaded GAM RewardedAd instance
    private var rewardedAd: RewardedAd? = null

    // Callback to notify ad-related events (impression, click, etc.)
    override var mediationCallback: MediationRewardedCallback? = null

    // eCPM value for this ad
    override var eCPM: Double? = mediationAdConfiguration.eCPM

    // GAM ad unit ID
    override var adUnit: String? = null

    /**
     * Ad Type
     */
    override val adType: AdType
        get() = AdType.REWARDED

    /**
     * SDK source - GAM
     */
    override val sdk: SDK
        get() = SDK.GAM

    /**
     * Time-to-live (TTL) of the ad, determined from configuration
     */
    override val ttl: Long
        get() = mediationAdConfiguration.ttl

    /**
     * Loads the GAM rewarded ad using the configured ad unit ID and targeting info.
     */
    fun loadAd() {
        // The request is built from this configuration's targeting. Loading uses the configured ad
        // unit, not the one later read back from the loaded ad.
        val adRequest = mediationAdConfiguration.buildAdRequest(
            mediationAdConfiguration.adTargeting
        )

        RewardedAd.load(
            mediationAdConfiguration.context,
            mediationAdConfiguration.adUnitId,
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    // adUnit stays null until a load succeeds, then holds the unit the GAM ad
                    // reports.
                    adUnit = ad.adUnitId
                    this@GAMRewardedAd.rewardedAd = ad

                    // Listens to paid event for revenue tracking
                    ad.setOnPaidEventListener { adValue ->
                        mediationCallback?.onPaidEvent(
                            adValue.valueMicros.normalizeRevenue(SDK.GAM),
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
                                // Raw micros are logged beside the normalized revenue sent to the
                                // callback; 1500000 micros is 1.5 units of currencyCode.
                                put("valueMicros", adValue.valueMicros.toString())
                                put("currencyCode", adValue.currencyCode)
                                put("precision", adValue.precisionType.toString())
                                // Runs after the three puts, so the logged text includes all of
                                // them.
                                logMessage("$this", "ad impression ecpm")
                            }
                        )
                    }

                    // Routes GAM full-screen events to this class's overrides; showAd sets it
                    // again before showing.
                    ad.fullScreenContentCallback = this@GAMRewardedAd
                    // If onSuccess returns something other than a MediationRewardedCallback, the
                    // cast yields null and every forwarded event, paid events included, is
                    // silently dropped.
                    mediationCallback =
                        callback.onSuccess(this@GAMRewardedAd) as? MediationRewardedCallback
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    this@GAMRewardedAd.rewardedAd = null
                    // The GAM error detail is discarded; every load failure is reported as code
                    // 201.
                    this@GAMRewardedAd.callback.onFailure(
                        AdError(
                            201,
                            "Failed to load ad"
                        )
                    )
                }
            })
    }

    /**
     * Shows the ad if it's ready and calls back to the reward listener on reward received.
     */
    override fun showAd(context: Context) {
        // Showing needs both a loaded ad and an Activity context. If either is missing, code 202
        // goes through the load callback, not mediationCallback.
        if (rewardedAd != null && context is Activity) {
            rewardedAd?.fullScreenContentCallback = this
            rewardedAd?.show(context) { reward ->
                mediationCallback?.onUserEarnedReward(Reward(reward.amount))
            }
        } else {
            callback.onFailure(
                AdError(
                    202,
                    "Failed to show ad"
                )
            )
        }
    }

    /**
     * Called when ad successfully starts showing.
     */
    override fun onAdShowedFullScreenContent() {
        mediationCallback?.onVideoStart()
    }

    /**
     * Called if ad fails to display due to some error.
     */
    override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
        // Uses the same code 202 as a refused showAd, so the caller sees both cases the same way.
        // The qualified name avoids a clash with the GMS AdError parameter.
        callback.onFailure(
            com.dorvador.sdk.mediation.AdError(
                202,
                "Failed to show ad"
            )
        )
        super.onAdFailedToShowFullScreenContent(adError)
    }

    /**
     * Called when the user dismisses the ad.
     */
    override fun onAdDismissedFullScreenContent() {
        // Completion is reported on every dismissal, after onAdDismissed, whether or not a reward
        // was granted.
        mediationCallback?.onAdDismissed()
        mediationCallback?.onVideoComplete()
    }

    /**
     * Called when ad is recorded as viewed.
     */
    override fun onAdImpression() {
        mediationCallback?.onAdImpression()
        super.onAdImpression()
    }

    /**
     * Called when the ad is clicked.
     */
    override fun onAdClicked() {
        mediationCallback?.onAdClicked()
        super.onAdClicked()
    }

    /**
     * Releases the loaded ad.
     */
    override fun destroy() {
        // Only the reference is dropped; later showAd calls report code 202.
        rewardedAd = null
    }
}
