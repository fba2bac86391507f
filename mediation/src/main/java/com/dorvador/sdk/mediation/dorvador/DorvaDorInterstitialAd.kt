/*
 * Loads one ad through a loader created on first use, keeps it in loadedAd, and stores the
 * callback returned by the load callback's onSuccess as mediationCallback. showAd registers the
 * instance under instanceId and starts the fullscreen activity. That activity then pulls the view,
 * UI config and orientation from here and calls the lifecycle hooks, which forward to
 * mediationCallback and to the activity callbacks it attached. Impressions and clicks fire the
 * loaded ad's tracker URLs. After destroy, loadedAd is null, so showAd reports code 202 and
 * createAdView returns null.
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
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationInterstitialCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.getRevenuePerImpression
import java.util.UUID

/**
 * DorvaDor interstitial: loads one ad from the DorvaDor ad server and shows it in
 * [AdFullScreenActivity], which finds it through [AdFullscreenAdRegistry].
 */
internal class DorvaDorInterstitialAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
) : MediationInterstitialAd, AdFullscreenAd, DorvaDorInterstitialViewListener {
    /**
     * Created on the first call to loadAd or to a tracker method.
     */
    private val adLoader: AdLoader by lazy { DorvaDorInterstitialAdLoaderProvider() }
    private var loadedAd: Ad? = null
    private var activityCallbacks: FullscreenAdActivityCallbacks? = null
    /**
     * Reset by every showAd, so each show can report its close once.
     */
    private var dismissed = false

    override var mediationCallback: MediationInterstitialCallback? = null
    override val instanceId: String = UUID.randomUUID().toString()
    override val adType: AdType = AdType.INTERSTITIAL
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
                // If onSuccess returns anything that is not a MediationInterstitialCallback,
                // mediationCallback stays null and all later events are dropped.
                mediationCallback = callback.onSuccess(this@DorvaDorInterstitialAd) as? MediationInterstitialCallback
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
            // callback, not to mediationCallback.
            AdErrorReporter.report(202, "Failed to show ad", callback)
            return
        }
        dismissed = false
        // Registration must come before the activity starts, because the activity looks the ad up
        // by instanceId.
        AdFullscreenAdRegistry.register(this)
        val intent = AdFullScreenActivity.buildIntent(context, instanceId)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    override fun createAdView(context: Context): DorvadorInterstitialAdView? {
        // Returns null when no ad is loaded.
        val ad = loadedAd ?: return null
        return DorvadorInterstitialAdView(context).also {
            it.setListener(this)
            it.bindAd(ad, ad.adRenderConfig)
        }
    }

    override fun onAdPresented() {
        mediationCallback?.onAdOpened()
    }

    /**
     * The activity can report a dismissal twice (close, then onDestroy); only the first counts.
     */
    override fun onAdDismissed() {
        if (dismissed) return
        dismissed = true
        // Only the first dismissal removes the entry and reports the close.
        AdFullscreenAdRegistry.remove(instanceId)
        mediationCallback?.onAdClosed()
    }

    override fun destroy() {
        // No close event is reported here, even if the ad is still on screen.
        AdFullscreenAdRegistry.remove(instanceId)
        activityCallbacks = null
        loadedAd = null
    }

    override fun resolvedUiConfig(): ResolvedUiConfig =
        loadedAd?.adRenderConfig.resolveUiConfig(loadedAd?.closeAfterSeconds ?: 0)

    override fun orientationPreference(): AdOrientationPreference =
        loadedAd?.adRenderConfig.resolveOrientation()

    /**
     * An interstitial grants no reward.
     */
    override fun rewardConfig(): RewardConfig? = null

    override fun attachActivityCallbacks(callbacks: FullscreenAdActivityCallbacks) {
        activityCallbacks = callbacks
    }

    override fun detachActivityCallbacks(callbacks: FullscreenAdActivityCallbacks) {
        // Compared by identity, so a detach from an older activity cannot clear callbacks that a
        // newer one attached.
        if (activityCallbacks === callbacks) activityCallbacks = null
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
        activityCallbacks?.onVideoStarted()
    }

    override fun onVideoCompleted() {
        activityCallbacks?.onCreativeCompleted()
    }

    override fun onEndCardDisplayed(autoCloseSeconds: Int) {
        activityCallbacks?.onEndCardDisplayed(autoCloseSeconds)
    }
}
