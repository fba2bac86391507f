package com.dorvador.sdk.mediation

import android.content.Context
import com.dorvador.stubs.StandInServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** Runs the main looper until [done] holds, for at most [timeoutMs]. */
internal fun awaitMain(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!done() && System.currentTimeMillis() < deadline) {
        ShadowLooper.idleMainLooper()
        Thread.sleep(10)
    }
    check(done()) { "timed out" }
}

/**
 * The SDK as a host starts it, once for the run (DorvaDor is a process-wide object): the stand-in
 * server serves src/test/resources/sdk-config.json and a targeting config (age: allow adult;
 * genre: block horror) and an Amazon price-point config, and Meta's stand-in fails its init.
 */
internal object Sdk {
    var statuses: List<AdapterStatus>? = null
    lateinit var server: StandInServer
    /** What the SDK posted to the stand-in analytics endpoint while it started. */
    var startEvents: String = ""
    /** The application the SDK started with (Robolectric gives each test its own, with its own cacheDir). */
    lateinit var context: Context

    fun start(): List<AdapterStatus> {
        statuses?.let { return it }
        context = RuntimeEnvironment.getApplication()
        server = startStandIn(context)
        server.targetingConfig = jsonFile(
            """{"updatedAt":5,"targetingValues":[{"updatedAt":5,"key":"age","type":"allow","values":["adult"]},
               {"updatedAt":5,"key":"genre","type":"block","values":["horror"]}]}"""
        )
        val json = Sdk::class.java.getResource("/sdk-config.json")!!.readText().replace("\${origin}", server.origin())
        server.mainConfig = jsonFile(json)
        // Amazon price points: a 320x50 bid is worth 1.5, an interstitial bid 4.0; other bids match none.
        server.amzppConfig = jsonFile(
            """{"config":[{"slotSize":"320x50","eCpm":1.5,"pricePoints":"^amzn_p_320x50$"},
               {"slotSize":"interstitial","eCpm":4.0,"pricePoints":"amzn_p_inter"}]}"""
        )
        System.setProperty("standin.initFail", "meta")
        var result: List<AdapterStatus>? = null
        DorvaDor.initializeSdk(context, object : InitializationListener {
            override fun onInitializationComplete(adapterStatus: List<AdapterStatus>) {
                result = adapterStatus
            }
        })
        awaitMain { result != null }
        awaitMain { server.events().joinToString().contains("INIT_RESPONSE") }
        startEvents = server.events().joinToString()
        statuses = result
        return result!!
    }
}

/** Everything one load reports, in order, with the ad it delivered. */
internal class Recorder : MediationAdListener() {
    val events = mutableListOf<String>()
    var ad: Ad? = null
    var error: AdError? = null

    override fun onFailure(adError: AdError) { error = adError; events.add("failure ${adError.errorCode}") }
    override fun onBannerAdLoaded(ad: MediationBannerAd) { this.ad = ad; events.add("banner") }
    override fun onInterstitialAdLoaded(ad: MediationInterstitialAd) { this.ad = ad; events.add("interstitial") }
    override fun onRewardedAdLoaded(ad: MediationRewardedAd) { this.ad = ad; events.add("rewarded") }
    override fun onNativeAdLoaded(ad: MediationNativeAd) { this.ad = ad; events.add("native") }
    override fun onNativeCustomFormatAdLoaded(ad: MediationNativeCustomFormatAd) { this.ad = ad; events.add("native custom") }
    override fun onAppOpenAdLoaded(ad: MediationAppOpenAd) { this.ad = ad; events.add("app open") }

    val adEvents = object : AdEventsListener() {
        override fun onAdClicked() { events.add("clicked") }
        override fun onAdImpression() { events.add("impression") }
        override fun onAdRevenuePaid(revenue: Double, adUnitId: String, network: String) { events.add("revenue $revenue $network") }
    }
    val interstitialEvents = object : InterstitialAdEventsListener() {
        override fun onAdClicked() { events.add("clicked") }
        override fun onAdImpression() { events.add("impression") }
        override fun onAdOpened() { events.add("opened") }
        override fun onAdClosed() { events.add("closed") }
        override fun onAdRevenuePaid(revenue: Double, adUnitId: String, network: String) { events.add("revenue $revenue $network") }
    }
    val rewardedEvents = object : RewardedAdEventsListener() {
        override fun onAdClicked() { events.add("clicked") }
        override fun onAdImpression() { events.add("impression") }
        override fun onUserEarnedReward(reward: Reward) { events.add("reward ${reward.amount}") }
        override fun onVideoComplete() { events.add("video complete") }
        override fun onVideoClosed() { events.add("video closed") }
        override fun onVideoStart() { events.add("video start") }
        override fun onAdRevenuePaid(revenue: Double, adUnitId: String, network: String) { events.add("revenue $revenue $network") }
    }
}

/** Loads an ad for [placement] from DorvaDor, as a host does, and waits for the load's answer. */
internal fun load(placement: String, request: (AdRequestConfiguration.Builder) -> Unit = {}): Recorder {
    Sdk.start()
    val recorder = Recorder()
    val builder = AdRequestConfiguration.builder(RuntimeEnvironment.getApplication(), placement).also(request)
    DorvaDorAdLoader.builder()
        .withAdsListener(recorder)
        .withAdsEventsListener(recorder.adEvents)
        .withInterstitialAdEventsListener(recorder.interstitialEvents)
        .withRewardedAdEventsListener(recorder.rewardedEvents)
        .build()
        .loadAd(builder.build())
    awaitMain { recorder.ad != null || recorder.error != null }
    return recorder
}
