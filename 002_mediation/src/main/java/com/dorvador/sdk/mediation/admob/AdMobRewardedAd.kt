/*
 * Wraps an AdMob RewardedAd as a MediationRewardedAd and acts as its own
 * FullScreenContentCallback. loadAd must run before showAd: on load it stores the ad, attaches a
 * paid-event listener and this object as the full-screen callback, then reports success and keeps
 * the returned callback. showAd plays the ad only when one is stored and the context is an
 * Activity. The full-screen callbacks are relayed to mediationCallback as video start, close,
 * complete, click and impression events. Load and show failures both go to AdErrorReporter
 * together with the load callback.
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
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

@Keep
class AdMobRewardedAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
) : FullScreenContentCallback(), MediationRewardedAd {
    override val adType: AdType = AdType.REWARDED
    override val adUnit: String? get() = configuration.adUnitId
    override val sdk: SDK = SDK.ADMOB
    /**
     * ttl and eCPM are read from the configuration once, at construction.
     */
    override val ttl: Long = configuration.ttl
    override var eCPM: Double? = configuration.eCPM

    override var mediationCallback: MediationRewardedCallback? = null

    private var rewardedAd: RewardedAd? = null

    fun loadAd() {
        RewardedAd.load(
            configuration.context,
            configuration.adUnitId,
            configuration.getAdRequest(configuration.adTargeting),
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    // Revenue goes to mediationCallback, which is read when the event fires, and
                    // is also logged as an AD_ECPM event with the raw micros, currency and
                    // precision.
                    rewardedAd?.setOnPaidEventListener { adValue ->
                        mediationCallback?.onAdRevenuePaid(
                            getRevenuePerImpression(adValue.valueMicros.toDouble(), sdk),
                            configuration.adUnitId,
                            sdk.name
                        )
                        AdLogger.logEvent(
                            configuration.reqId,
                            EventType.AD_ECPM,
                            adType,
                            configuration.placement.id,
                            configuration.adUnitId,
                            sdk,
                            configuration = configuration,
                            params = buildMap {
                                put("valueMicros", "${adValue.valueMicros}")
                                put("currencyCode", adValue.currencyCode)
                                put("precision", "${adValue.precisionType}")
                            }
                        )
                    }
                    // Set before success is reported, so full-screen events from any show started
                    // after that reach this object.
                    rewardedAd?.fullScreenContentCallback = this@AdMobRewardedAd
                    // If onSuccess returns something that is not a MediationRewardedCallback, the
                    // as? cast yields null and events are dropped until mediationCallback is
                    // assigned from outside.
                    mediationCallback = callback.onSuccess(this@AdMobRewardedAd) as? MediationRewardedCallback
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // Clearing the stored ad makes a later showAd report failure rather than show
                    // an earlier ad.
                    rewardedAd = null
                    AdErrorReporter.reportError(201, "Failed to load ad", callback)
                }
            }
        )
    }

    override fun showAd(context: Context) {
        // apply returns the non-null ad, so the elvis branch runs only when no ad is stored or the
        // context is not an Activity.
        rewardedAd?.takeIf { context is Activity }?.apply {
            // Only the reward amount is forwarded; the reward type is not used.
            show(context as Activity) { rewardItem: RewardItem -> mediationCallback?.onUserEarnedReward(Reward(rewardItem.amount)) }
        } ?: AdErrorReporter.reportError(202, "Failed to show ad", callback)
    }

    override fun onAdShowedFullScreenContent() {
        mediationCallback?.onVideoStart()
    }

    /**
     * Every dismissal reports closed and then complete, whether or not the reward was earned.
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

    /**
     * Reported with the same code as a failed showAd, and AdMob's adError details are not
     * forwarded.
     */
    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        AdErrorReporter.reportError(202, "Failed to show ad", callback)
        super.onAdFailedToShowFullScreenContent(adError)
    }

    /**
     * Only the reference is dropped, so any later showAd reports failure.
     */
    override fun destroy() {
        rewardedAd = null
    }
}
