/*
 * Robolectric tests that load ironSource placements through the DorvaDor loader and check the
 * events a Recorder collects for banner, interstitial, rewarded and native ads. loadIn starts the
 * Sdk and builds a loader whose ads listener and rewarded events listener both write to one
 * Recorder. It then loads the placement with a request made from the given context and waits on
 * the main thread. Tests then attach or show the ad and wait for a late event before comparing
 * what was recorded.
 */
package com.dorvador.sdk.mediation.networks

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import com.dorvador.sdk.mediation.AdRequestConfiguration
import com.dorvador.sdk.mediation.DorvaDorAdLoader
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.Recorder
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.Sdk
import com.dorvador.sdk.mediation.awaitMain
import com.dorvador.sdk.mediation.load
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Loads [placement] from DorvaDor with the request made in [context], as a host does. */
internal fun loadIn(context: Context, placement: String): Recorder {
    Sdk.start()
    val recorder = Recorder()
    DorvaDorAdLoader.builder().withAdsListener(recorder).withRewardedAdEventsListener(recorder.rewardedEvents).build()
        .loadAd(AdRequestConfiguration.builder(context, placement).build())
    // Waits until either an ad or an error arrives, so a failed load also returns and the caller
    // finds the failure in the recorder.
    awaitMain { recorder.ad != null || recorder.error != null }
    return recorder
}

/** ironSource / LevelPlay formats through DorvaDor; the paid value (0.0025 USD) is divided by 1000 as the code does. */
@RunWith(RobolectricTestRunner::class)
class IronSourceFormatsTest {
    /**
     * setup() drives the activity through creation to resumed, so banner views can be attached to
     * it and full-screen ads shown from it.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun anIronSourceBannerLoadsAndReportsItsImpressionAndRevenue() {
        val recorder = load("ironsource_banner")
        val banner = recorder.ad as MediationBannerAd
        assertEquals(SDK.IRONSOURCE, banner.sdk)
        activity.setContentView(banner.view)
        awaitMain { recorder.events.any { it.startsWith("revenue") } }
        // Comparing as a set ignores order and repeats, so only the presence of these three events
        // is checked.
        assertEquals(setOf("banner", "impression", "revenue 2.5E-6 IRONSOURCE"), recorder.events.toSet())
    }

    @Test
    fun enableRefreshResumesOrPausesTheBannersAutoRefresh() {
        // Reads the text of the banner's first child TextView, whose label carries the ad unit and
        // the refresh state.
        fun text(placement: String) = ((load(placement).ad!! as MediationBannerAd).view as ViewGroup)
            .let { (it.getChildAt(0) as TextView).text.toString() }
        assertEquals("ironSource ad is-banner 320x50 refresh on", text("ironsource_banner"))
        assertEquals("ironSource ad is-banner-paused 320x50 refresh paused", text("ironsource_banner_paused"))
    }

    @Test
    fun anIronSourceInterstitialShowsWithItsEventsInOrder() {
        val recorder = load("ironsource_interstitial")
        assertEquals(SDK.IRONSOURCE, recorder.ad!!.sdk)
        (recorder.ad as MediationInterstitialAd).showAd(activity)
        awaitMain { "closed" in recorder.events }
        // List equality checks the exact order, and that no other event was recorded before the
        // close.
        assertEquals(listOf("interstitial", "impression", "revenue 2.5E-6 IRONSOURCE", "closed"), recorder.events)
    }

    @Test
    fun anIronSourceRewardedAdLoadedInAnActivityPaysItsReward() {
        val recorder = loadIn(activity, "ironsource_rewarded")
        assertEquals(SDK.IRONSOURCE, recorder.ad!!.sdk)
        // Idling the main looper runs every task already posted, so no event beyond the load may
        // be recorded before the ad is shown.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("rewarded"), recorder.events)
        (recorder.ad as MediationRewardedAd).showAd(activity)
        awaitMain { "video closed" in recorder.events }
        // containsAll checks only that these events occurred, not their order or any extra events.
        assertEquals(true, recorder.events.containsAll(listOf("rewarded", "impression", "video start", "reward 1", "video closed")))
    }

    @Test
    fun anIronSourceNativeAdLoadsItsAssets() {
        val ad = load("ironsource_native").ad as MediationNativeAd
        assertEquals(SDK.IRONSOURCE to "ironSource ad is-native", ad.sdk to ad.headLine)
        // Its icon has no address, so there is no logo to download.
        assertEquals(null, ad.logo)
    }
}
