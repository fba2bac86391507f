/*
 * Provides an IMA-backed mediation adapter that serves only the video and banner-video formats.
 * Initialization creates IMA settings, stores the content video URL and caching flag from the
 * configuration, optionally starts pre-caching that video on a background coroutine, and reports
 * success without waiting. Banner, interstitial, rewarded and native loads are rejected with code
 * 5 through AdErrorReporter. Video loads go to IMAVideoAd and banner-video loads to
 * IMABannerVideoAd. The latter receives the stored URL and flag, so before initializeSdk it sees
 * null and false.
 */
package com.dorvador.sdk.mediation.imavideo

import android.content.Context

import com.dorvador.internal.obfuscated.AdErrorReporter
import com.dorvador.sdk.mediation.Adapter
import com.dorvador.sdk.mediation.InitializationCompleteCallback
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationBannerVideoAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationConfiguration
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.MediationVideoAd
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class IMAAdAdapter : Adapter {

    /**
     * SupervisorJob keeps one failed pre-cache job from cancelling the scope and later launches;
     * IO suits disk and network work.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Written only by initializeSdk; stays null until it runs.
     */
    var contentVideoUrl: String? = null
        private set

    var cacheVideo: Boolean = false
        private set

    override fun initializeSdk(
        context: Context,
        configuration: MediationConfiguration,
        callback: InitializationCompleteCallback
    ) {
        ImaSdkFactory.getInstance().createImaSdkSettings()

        contentVideoUrl = configuration.contentVideoUrl
        cacheVideo = configuration.cacheVideo
        // Pre-caching needs a non-null, non-empty URL and cacheVideo true; an empty URL with
        // cacheVideo true launches nothing.
        contentVideoUrl
            ?.run {
                if (cacheVideo && isNotEmpty()) {
                    // Only the application context is handed to the coroutine, so the job does not
                    // hold the caller's context; this@run is the URL string.
                    scope.launch { VideoContentCache.preCacheVideo(context.applicationContext, this@run) }
                }
            }

        // Reported at once, so pre-caching may still be running when loads begin.
        callback.onInitializationSucceeded()
    }

    override fun loadBannerAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
    ) {
        // Every unsupported format reports the same code 5, differing only in message.
        AdErrorReporter.report(5, "IMA sdk doesn't supports banner ad", callback)
    }

    override fun loadInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
    ) {
        AdErrorReporter.report(5, "IMA sdk doesn't supports interstitial ad", callback)
    }

    override fun loadRewardedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        AdErrorReporter.report(5, "IMA sdk doesn't supports rewarded ad", callback)
    }

    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) {
        AdErrorReporter.report(5, "IMA sdk doesn't supports native ad", callback)
    }

    override fun loadVideoAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationVideoAd, MediationCallback>
    ) {
        // Unlike banner video, this path receives no content URL or cache flag.
        IMAVideoAd(configuration, callback).loadAd()
    }

    override fun loadBannerVideoAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerVideoAd, MediationCallback>
    ) {
        // Passes the values captured by the last initializeSdk call.
        IMABannerVideoAd(configuration, callback, contentVideoUrl, cacheVideo).loadAd()
    }

}
