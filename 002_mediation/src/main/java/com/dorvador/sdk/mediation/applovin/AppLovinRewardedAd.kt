/*
 * Wraps an AppLovin MAX rewarded ad as a MediationRewardedAd and turns MAX listener events into
 * mediation callbacks. loadAd fetches the MAX instance for the ad unit, registers this object as
 * its listener and starts loading. onAdLoaded records revenue as eCPM, logs it, and stores the
 * callback returned by the load callback's onSuccess. Impression, click, close, revenue and reward
 * events all go through that stored callback, so the app receives them only after a successful
 * load. showAd plays the ad only when it is ready; otherwise an error is reported through the load
 * callback.
 */
package com.dorvador.sdk.mediation.applovin

import android.content.Context
import com.dorvador.internal.obfuscated.AdErrorReporter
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
import com.dorvador.sdk.mediation.getFirstFewDecimalDigitsAsString
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd

class AppLovinRewardedAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val mediationAdLoadCallback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>,
) : MediationRewardedAd, MaxRewardedAdListener {

    private var rewardedAd: MaxRewardedAd? = null
    override var mediationCallback: MediationRewardedCallback? = null

    /**
     * Both stay null until onAdLoaded fills them from the loaded ad.
     */
    override var adUnit: String? = null
    override var eCPM: Double? = null
    override val adType: AdType
        get() = AdType.REWARDED
    override val sdk: SDK
        get() = SDK.APPLOVIN
    override val ttl: Long
        get() = mediationAdConfiguration.ttl

    fun loadAd() {
        rewardedAd = MaxRewardedAd.getInstance(mediationAdConfiguration.adUnitId).also {
            it?.setListener(this)
        }
        rewardedAd?.loadAd()
    }

    override fun showAd(context: Context) {
            // Calling this before loadAd or before the ad is ready falls through to the error
            // report.
            rewardedAd?.takeIf { it.isReady }?.let {
                it.showAd()
            } ?: AdErrorReporter.reportError(207, "Ad was not ready to be shown", mediationAdLoadCallback)
    }

    override fun destroy() {

    }


    override fun onAdLoaded(maxAd: MaxAd) {
        eCPM = maxAd.revenue
        adUnit = maxAd.adUnitId
        AdLogger.logEvent(
            mediationAdConfiguration.reqId,
            EventType.AD_ECPM,
            adType,
            mediationAdConfiguration.placement.id,
            mediationAdConfiguration.adUnitId,
            sdk,null,mediationAdConfiguration,
            buildMap<String ,String> {
                put("valueMicros",getFirstFewDecimalDigitsAsString(4,maxAd.revenue))
                put("currencyCode","USD")
                put("precision",maxAd.revenuePrecision)
            })
        // The safe cast leaves the field null when onSuccess returns some other type, and every
        // later event is then dropped.
        mediationCallback = mediationAdLoadCallback.onSuccess(this) as? MediationRewardedCallback
    }

    override fun onAdDisplayed(ad: MaxAd) {
        mediationCallback?.onAdImpression()
    }

    override fun onAdHidden(ad: MaxAd) {
        mediationCallback?.onVideoClosed()
    }

    override fun onAdClicked(ad: MaxAd) {
        mediationCallback?.onAdClicked()
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        mediationAdLoadCallback.onFailure(AdError(error.code,error.message))

    }

    /**
     * A failed display is reported as an error and also as a close, so the caller still sees the
     * ad end.
     */
    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        AdErrorReporter.reportError(error.code, error.message, mediationAdLoadCallback)
        mediationCallback?.onVideoClosed()
    }

    /**
     * Revenue is reported before the reward, with the network name always "APPLOVIN"; only MAX's
     * reward amount is passed on.
     */
    override fun onUserRewarded(maxAd: MaxAd, reward: MaxReward) {

        mediationCallback?.onAdRevenuePaid(maxAd.revenue,maxAd.adUnitId,"APPLOVIN")
        mediationCallback?.onUserEarnedReward(Reward(reward.amount))

    }
}
