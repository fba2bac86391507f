/*
 * Robolectric tests that load Liftoff placements through the DorvaDor loader without a bid and
 * check, per format, the events a Recorder collects. Banners are attached to an activity and
 * clicked. Full-screen ads are shown from the activity, and the test waits for their close event
 * before comparing. One test calls each full-screen adapter's onAdFailedToPlay directly to check
 * how a play failure ends the show. App-open placements are loaded through loadAppOpen with the
 * activity.
 */
package com.dorvador.sdk.mediation.networks

import android.app.Activity
import android.view.ViewGroup
import com.dorvador.sdk.mediation.MediationAppOpenAd
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.awaitMain
import com.dorvador.sdk.mediation.gam.loadAppOpen
import com.dorvador.sdk.mediation.liftoff.LiftoffInterstitialAd
import com.dorvador.sdk.mediation.liftoff.LiftoffRewardedAd
import com.dorvador.sdk.mediation.liftoff.LiftoffUnifiedAoiAd
import com.dorvador.sdk.mediation.load
import com.vungle.ads.AdConfig
import com.vungle.ads.InterstitialAd
import com.vungle.ads.VungleError
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Liftoff (Vungle) formats through DorvaDor, loaded without a bid. */
@RunWith(RobolectricTestRunner::class)
class LiftoffFormatsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun aLiftoffBannerReportsOneImpressionAndItsClick() {
        val recorder = load("liftoff_banner")
        val banner = recorder.ad as MediationBannerAd
        // A load without a bid leaves eCPM null; it is checked together with the network as one
        // pair.
        assertEquals(SDK.LIFTOFF to null, banner.sdk to banner.eCPM)
        activity.setContentView(banner.view)
        awaitMain { "impression" in recorder.events }
        (banner.view as ViewGroup).getChildAt(0).performClick()
        awaitMain { "clicked" in recorder.events }
        // A predicate that never holds makes awaitMain time out after 300; runCatching drops that
        // failure, so this step only lets late main-thread events arrive before the final check.
        runCatching { awaitMain(300) { false } }
        // Leaving the app after the click is no second impression.
        assertEquals(listOf("banner", "clicked", "impression"), recorder.events.sorted())
    }

    @Test
    fun aLiftoffInterstitialShowsWithItsEventsInOrder() {
        val recorder = load("liftoff_interstitial")
        assertEquals(SDK.LIFTOFF, recorder.ad!!.sdk)
        (recorder.ad as MediationInterstitialAd).showAd(activity)
        awaitMain { "closed" in recorder.events }
        assertEquals(listOf("interstitial", "opened", "impression", "closed"), recorder.events)
    }

    @Test
    fun aLiftoffFullScreenAdThatFailsToPlayEndsItsShow() {
        // This Vungle ad object only serves as the argument to each callback; the adapters are
        // called directly with it and a 400 error, and nothing is shown.
        val played = InterstitialAd(activity, "played", AdConfig())
        val failure = VungleError(400, "Ad failed to play")
        val interstitial = load("liftoff_interstitial")
        (interstitial.ad as LiftoffInterstitialAd).onAdFailedToPlay(played, failure)
        val rewarded = load("liftoff_rewarded")
        (rewarded.ad as LiftoffRewardedAd).onAdFailedToPlay(played, failure)
        val unifiedAoi = loadAppOpen("liftoff_unified_aoi", activity)
        (unifiedAoi.ad as LiftoffUnifiedAoiAd).onAdFailedToPlay(played, failure)
        // The interstitial and rewarded adapters end the show with their close event, while the
        // unified app-open adapter reports a failure carrying the error's code, 400.
        assertEquals(listOf("interstitial", "closed"), interstitial.events)
        assertEquals(listOf("rewarded", "video closed"), rewarded.events)
        assertEquals(listOf("app open", "failure 400"), unifiedAoi.events)
    }

    @Test
    fun aLiftoffRewardedAdPlaysToItsEnd() {
        val recorder = load("liftoff_rewarded")
        (recorder.ad as MediationRewardedAd).showAd(activity)
        awaitMain { "video closed" in recorder.events }
        assertEquals(listOf("rewarded", "video start", "impression", "video complete", "video closed"), recorder.events)
    }

    @Test
    fun aLiftoffNativeAdLoadsItsAssets() {
        val ad = load("liftoff_native").ad as MediationNativeAd
        assertEquals(SDK.LIFTOFF to "Liftoff ad lo-native", ad.sdk to ad.headLine)
    }

    @Test
    fun aLiftoffAppOpenAndUnifiedAoiAdShowWithTheirEvents() {
        // Both placements must record the same events in the same order.
        for (placement in listOf("liftoff_app_open", "liftoff_unified_aoi")) {
            val recorder = loadAppOpen(placement, activity)
            assertEquals(SDK.LIFTOFF, recorder.ad!!.sdk)
            (recorder.ad as MediationAppOpenAd).showAd(activity)
            awaitMain { "closed" in recorder.events }
            assertEquals(listOf("app open", "opened", "impression", "closed"), recorder.events)
        }
    }
}
