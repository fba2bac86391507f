/*
 * Adapts an IronSource rewarded video to the mediation layer's MediationRewardedAd contract.
 * loadAd registers this object as the SDK-wide manual listener and requests a video for the
 * configured ad unit. onAdReady stores the AdInfo and passes this ad to the load callback, and the
 * callback it returns receives the later display events. Load and show failures both go to the
 * load callback's onFailure, using the IronSource error code, or 0 when the error is null. The
 * listener is global, so showAd registers it again before showing.
 */
package com.dorvador.sdk.mediation.ironsource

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
import com.dorvador.sdk.mediation.Reward
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.util.log
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener

class IronSourceRewardedAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
) : MediationRewardedAd, LevelPlayRewardedVideoManualListener {

    /**
     * Set by onAdReady and cleared by destroy.
     */
    private var rewardedAd: AdInfo? = null
    /**
     * Stays null until onAdReady runs, and every event forward uses a safe call, so events that
     * arrive earlier are dropped.
     */
    override var mediationCallback: MediationRewardedCallback? = null

    private var adBidPrice: Double? = null

    override val adType: AdType = AdType.REWARDED
    override val sdk: SDK = SDK.IRONSOURCE
    override val ttl: Long get() = configuration.ttl
    override val eCPM: Double? get() = adBidPrice

    fun loadAd() {
        // Registered before loading so that onAdReady or onAdLoadFailed reaches this instance.
        IronSource.setLevelPlayRewardedVideoManualListener(this@IronSourceRewardedAd)
        // Requires the configuration context to be an Activity, because a cast of any other
        // Context throws ClassCastException.
        IronSource.loadISDemandOnlyRewardedVideo(configuration.context as Activity, configuration.adUnitId)
        IronSource.loadRewardedVideo()
    }

    override fun showAd(context: Context) {
        // With a non-Activity context nothing is shown, and the error is reported along with the
        // load callback.
        if (context is Activity) {
            // The listener is SDK-wide and an ad loaded after this one has taken it.
            IronSource.setLevelPlayRewardedVideoManualListener(this)
            IronSource.showISDemandOnlyRewardedVideo(configuration.adUnitId)
        } else AdErrorReporter.report(101, "Activity context is required", callback)
    }

    override fun destroy() {
        rewardedAd = null
    }

    /**
     * Opening counts as both the impression and the video start, in that order.
     */
    override fun onAdOpened(adInfo: AdInfo?) {
        mediationCallback?.onAdImpression()
        mediationCallback?.onVideoStart()
    }

    override fun onAdShowFailed(error: IronSourceError?, adInfo: AdInfo?) {
        // A null error becomes code 0 with a null message, and the failure goes to the load
        // callback rather than to mediationCallback.
        callback.onFailure(AdError(error?.errorCode ?: 0, error?.errorMessage))
    }

    override fun onAdClicked(placement: Placement?, adInfo: AdInfo?) {
        mediationCallback?.onAdClicked()
        log("ad clicked")
    }

    override fun onAdRewarded(placement: Placement?, adInfo: AdInfo?) {
        // A reward is sent only when the placement is non-null, but video completion is signalled
        // either way.
        placement?.apply {
            mediationCallback?.onUserEarnedReward(Reward(this.rewardAmount))
        }

        mediationCallback?.onVideoComplete()
    }

    override fun onAdClosed(adInfo: AdInfo?) {
        mediationCallback?.onVideoClosed()
    }

    override fun onAdReady(adInfo: AdInfo?) {
        rewardedAd = adInfo
        // If onSuccess returns another callback type, the safe cast gives null and later events
        // are not forwarded.
        mediationCallback = callback.onSuccess(this) as? MediationRewardedCallback
    }

    override fun onAdLoadFailed(error: IronSourceError?) {
        callback.onFailure(AdError(error?.errorCode ?: 0, error?.errorMessage))
    }
}
