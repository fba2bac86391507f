/*
 * Shares the interstitial's load, show, registry and tracker flow, and adds three per-show flags
 * that showAd resets: dismissed, rewardEarned and videoStarted. The view callbacks update these
 * flags, and together they decide whether a reward is paid and when. With a video creative,
 * onVideoStarted sets videoStarted and only onVideoCompleted grants the reward. A video skipped
 * before completion pays nothing on close. With no video, the first dismissal grants it.
 * earnReward guards the payment, so a show reports at most one reward whichever path runs.
 */
package com.dorvador.sdk.mediation.dorvador

import android.app.Activity
import android.content.Context
import android.content.Intent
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
import com.dorvador.sdk.mediation.getRevenuePerImpression
import java.util.UUID

/**
 * DorvaDor rewarded ad: loads one ad from the DorvaDor ad server and shows it in
 * [AdFullScreenActivity], which finds it through [AdFullscreenAdRegistry]. The reward is earned
 * when a started video completes, or, for a creative with no video, when it is closed (closing is
 * allowed only once the close timer has run).
 */
internal class DorvaDorRewardedAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
) : MediationRewardedAd, AdFullscreenAd, DorvaDorInterstitialViewListener {
    /**
     * Created on the first call to loadAd or to a tracker method.
     */
    private val adLoader: AdLoader by lazy { DorvaDorAdLoader() }
    private var loadedAd: Ad? = null
    private var activityCallbacks: FullscreenAdActivityCallbacks? = null
    private var dismissed = false
    private var rewardEarned = false
    /**
     * Once true, closing no longer grants the reward, and only onVideoCompleted can.
     */
    private var videoStarted = false

    override var mediationCallback: MediationRewardedCallback? = null
    override val instanceId: String = UUID.randomUUID().toString()
    override val adType: AdType = AdType.REWARDED
    override val sdk: SDK = SDK.DORVADOR

    override val ttl: Long
        get() = configuration.ttl

    override val eCPM: Double?
        get() = loadedAd?.ecpm

    override val adUnit: String?
        get() = configuration.adUnitId

    fun loadAd() {
        adLoader.loadAd(configuration, configuration.context, adType, object : AdListener {
            override fun onAdLoaded(ad: Ad) {
                loadedAd = ad
                // If the returned callback is not a MediationRewardedCallback, mediationCallback
                // stays null and rewards and events go unreported.
                mediationCallback = callback.onSuccess(this@DorvaDorRewardedAd) as? MediationRewardedCallback
            }

            override fun onAdLoadFailure(adError: AdError) {
                callback.onFailure(adError)
            }
        })
    }

    /**
     * Registers this ad and starts the fullscreen activity; a non-Activity context gets a new task.
     */
    override fun showAd(context: Context) {
        if (loadedAd == null) {
            // Reached before a load succeeds or after destroy; the failure goes to the load
            // callback with code 202.
            AdErrorReporter.report(202, "Failed to show ad", callback)
            return
        }
        // All three flags are cleared so a repeated show of the same ad can report a new reward
        // and close.
        dismissed = false
        rewardEarned = false
        videoStarted = false
        AdFullscreenAdRegistry.register(this)
        val intent = AdFullScreenActivity.buildIntent(context, instanceId)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    override fun createAdView(context: Context): DorvadorInterstitialAdView? {
        val ad = loadedAd ?: return null
        return DorvadorInterstitialAdView(context).also {
            it.setListener(this)
            it.bindAd(ad, ad.adRenderConfig)
        }
    }

    override fun onAdPresented() {
        // Presentation is reported as onVideoStart even when the creative has no video.
        mediationCallback?.onVideoStart()
    }

    /**
     * The activity can report a dismissal twice (close, then onDestroy); only the first counts.
     */
    override fun onAdDismissed() {
        if (dismissed) return
        dismissed = true
        // The reward comes before onVideoClosed, so an image creative closed once gives the reward
        // and then the close. A started video closed before completing gives only the close.
        if (!videoStarted) earnReward()
        AdFullscreenAdRegistry.remove(instanceId)
        mediationCallback?.onVideoClosed()
    }

    /**
     * No close or reward is reported here.
     */
    override fun destroy() {
        AdFullscreenAdRegistry.remove(instanceId)
        activityCallbacks = null
        loadedAd = null
    }

    override fun resolvedUiConfig(): ResolvedUiConfig =
        loadedAd?.adRenderConfig.resolveUiConfig(loadedAd?.closeAfterSeconds ?: 0)

    override fun orientationPreference(): AdOrientationPreference =
        loadedAd?.adRenderConfig.resolveOrientation()

    /**
     * Null when no ad is loaded or its render config sets no reward; earnReward then pays amount
     * 0.
     */
    override fun rewardConfig(): RewardConfig? = loadedAd?.adRenderConfig?.rewardConfig

    override fun attachActivityCallbacks(callbacks: FullscreenAdActivityCallbacks) {
        activityCallbacks = callbacks
    }

    override fun detachActivityCallbacks(callbacks: FullscreenAdActivityCallbacks) {
        // Compared by identity, so an older activity's detach leaves a newer activity's callbacks
        // in place.
        if (activityCallbacks === callbacks) activityCallbacks = null
    }

    /**
     * Reported at most once per show, with the configured amount (0 when none is set).
     */
    private fun earnReward() {
        if (rewardEarned) return
        rewardEarned = true
        // A config without an amount pays 0.
        mediationCallback?.onUserEarnedReward(Reward(rewardConfig()?.amount ?: 0))
    }

    override fun onAdImpression() {
        mediationCallback?.onAdImpression()
        // Each impression tracker is fired, then revenue is derived from the eCPM, or from 0.0
        // when no ad is loaded.
        loadedAd?.tracking?.impression?.forEach { adLoader.recordTrackers(it) }
        mediationCallback?.onAdRevenuePaid(
            getRevenuePerImpression(loadedAd?.ecpm ?: 0.0, SDK.DORVADOR), configuration.adUnitId, SDK.DORVADOR.name
        )
    }

    override fun onAdClicked() {
        mediationCallback?.onAdClicked()
        loadedAd?.tracking?.click?.forEach { adLoader.recordTrackers(it) }
    }

    override fun onVideoStarted() {
        // Set before forwarding, so a dismissal that follows a started video no longer pays the
        // reward.
        videoStarted = true
        activityCallbacks?.onVideoStarted()
    }

    override fun onVideoCompleted() {
        // Reward comes before onVideoComplete; a repeated completion is ignored by the
        // rewardEarned guard.
        earnReward()
        mediationCallback?.onVideoComplete()
        activityCallbacks?.onCreativeCompleted()
    }

    override fun onEndCardDisplayed(autoCloseSeconds: Int) {
        activityCallbacks?.onEndCardDisplayed(autoCloseSeconds)
    }
}
