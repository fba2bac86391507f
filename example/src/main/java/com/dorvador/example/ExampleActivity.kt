/*
 * Starts the SDK once in onCreate and issues loads only from its initialization callback, so no
 * placement is requested before adapter status comes back. Each placement gets its own loader and
 * set of listeners, and every callback goes through log(), which appends to the public list and
 * prints the same line. Because each line begins with the placement name, a caller can poll the
 * list to tell which placements have answered. Loaded banners and IMA video ads go into one
 * vertical container, and interstitial, rewarded and video ads are shown at once with this
 * activity.
 */
package com.dorvador.example

import android.app.Activity
import android.os.Bundle
import android.widget.LinearLayout
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdEventsListener
import com.dorvador.sdk.mediation.AdRequestConfiguration
import com.dorvador.sdk.mediation.AdapterStatus
import com.dorvador.sdk.mediation.DorvaDor
import com.dorvador.sdk.mediation.DorvaDorAdLoader
import com.dorvador.sdk.mediation.InitializationListener
import com.dorvador.sdk.mediation.InterstitialAdEventsListener
import com.dorvador.sdk.mediation.MediationAdListener
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.MediationVideoAd
import com.dorvador.sdk.mediation.Reward
import com.dorvador.sdk.mediation.RewardedAdEventsListener
import com.dorvador.sdk.mediation.VideoAdEventsListener
import com.dorvador.sdk.mediation.imavideo.IMAVideoAd

/**
 * The host app's part: starts the SDK, then loads an ad for each placement named in the intent's
 * "placements" extra (comma separated), adds banners to the screen, shows full-screen ads, and
 * logs every callback.
 */
class ExampleActivity : Activity() {
    /** Every callback, in order, as "placement: what came back". */
    val log = mutableListOf<String>()
    /**
     * Set in onCreate before any load starts; banner and video callbacks add views to it, so it
     * must exist before the first callback arrives.
     */
    private lateinit var container: LinearLayout

    /**
     * Every listener method in load() routes here, so the list keeps all placements' callbacks in
     * arrival order.
     */
    private fun log(line: String) {
        log.add(line)
        println("example: $line")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        container = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(container)
        // A missing extra becomes "" and then [""], which the filter empties, so nothing is
        // loaded. "a,,b" yields [a, b], but items are not trimmed: "a, b" yields "a" and " b".
        val placements = intent.getStringExtra("placements").orEmpty().split(',').filter { it.isNotBlank() }
        DorvaDor.initializeSdk(this, object : InitializationListener {
            override fun onInitializationComplete(adapterStatus: List<AdapterStatus>) {
                // Adapters print as "name=status", joined with ", ".
                log("initialized ${adapterStatus.joinToString { "${it.adapterName}=${it.status}" }}")
                // Loads are issued in list order, but their callbacks may arrive in any order.
                placements.forEach { load(it) }
            }
        })
    }

    /**
     * Builds a fresh loader for each call; every listener captures placement, so each log line
     * names the request it belongs to.
     */
    private fun load(placement: String) {
        DorvaDorAdLoader.builder()
            .withAdsListener(object : MediationAdListener() {
                // Load failures log the SDK's error code and message.
                override fun onFailure(adError: AdError) = log("$placement: failed ${adError.errorCode} ${adError.errorMessage}")
                override fun onBannerAdLoaded(ad: MediationBannerAd) {
                    log("$placement: banner from ${ad.sdk} ${ad.adUnit} eCPM ${ad.eCPM}")
                    // Banners stack vertically in the order they finish loading.
                    container.addView(ad.view)
                }
                override fun onNativeAdLoaded(ad: MediationNativeAd) =
                    log("$placement: native from ${ad.sdk} \"${ad.headLine}\" \"${ad.body}\"")
                override fun onInterstitialAdLoaded(ad: MediationInterstitialAd) {
                    log("$placement: interstitial from ${ad.sdk}")
                    // Shown immediately on load, with this activity as the context.
                    ad.showAd(this@ExampleActivity)
                }
                override fun onRewardedAdLoaded(ad: MediationRewardedAd) {
                    log("$placement: rewarded from ${ad.sdk}")
                    ad.showAd(this@ExampleActivity)
                }
                override fun onVideoAdLoaded(ad: MediationVideoAd) {
                    log("$placement: video from ${ad.sdk}")
                    (ad as? IMAVideoAd)?.attachTo(container)
                    ad.showAd(this@ExampleActivity)
                }
            })
            .withAdsEventsListener(object : AdEventsListener() {
                // The events listeners log the same "clicked" and "impression" text, so a line
                // does not show which listener produced it.
                override fun onAdClicked() = log("$placement: clicked")
                override fun onAdImpression() = log("$placement: impression")
                override fun onAdRevenuePaid(revenue: Double, adUnitId: String, network: String) =
                    log("$placement: revenue $revenue from $network $adUnitId")
            })
            .withInterstitialAdEventsListener(object : InterstitialAdEventsListener() {
                override fun onAdClicked() = log("$placement: clicked")
                override fun onAdImpression() = log("$placement: impression")
                override fun onAdOpened() = log("$placement: opened")
                override fun onAdClosed() = log("$placement: closed")
                override fun onAdRevenuePaid(revenue: Double, adUnitId: String, network: String) =
                    log("$placement: revenue $revenue from $network $adUnitId")
            })
            .withRewardedAdEventsListener(object : RewardedAdEventsListener() {
                override fun onAdClicked() = log("$placement: clicked")
                override fun onAdImpression() = log("$placement: impression")
                // Only the reward's amount is logged.
                override fun onUserEarnedReward(reward: Reward) = log("$placement: reward ${reward.amount}")
                override fun onVideoComplete() = log("$placement: video complete")
                override fun onVideoClosed() = log("$placement: closed")
                override fun onVideoStart() = log("$placement: video start")
                override fun onAdRevenuePaid(revenue: Double, adUnitId: String, network: String) =
                    log("$placement: revenue $revenue from $network $adUnitId")
            })
            .withVideoAdEventsListener(object : VideoAdEventsListener() {
                override fun onAdClicked() = log("$placement: clicked")
                override fun onAdImpression() = log("$placement: impression")
                override fun onAllAdCompleted() = log("$placement: complete")
                // Logged as "video failed" so it can be told apart from onFailure's "failed".
                override fun onAdLoadFailure(adError: AdError) = log("$placement: video failed ${adError.errorCode} ${adError.errorMessage}")
            })
            .build()
            .loadAd(AdRequestConfiguration.builder(this, placement).build())
    }
}
