/*
 * Robolectric tests that load Meta Audience Network placements through the DorvaDor loader and
 * check the events a Recorder collects for banner, interstitial, rewarded and native ads.
 * Full-screen ads are shown from one set-up activity, and the test waits for their close event
 * before comparing.
 */
package com.dorvador.sdk.mediation.networks

import android.app.Activity
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.awaitMain
import com.dorvador.sdk.mediation.load
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Meta Audience Network formats through DorvaDor (Meta's stand-in init fails in these tests; its loads still run). */
@RunWith(RobolectricTestRunner::class)
class MetaFormatsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun aMetaBannerLoadsAndReportsItsImpressionAndClick() {
        val recorder = load("meta_banner")
        val banner = recorder.ad as MediationBannerAd
        assertEquals(SDK.META, banner.sdk)
        activity.setContentView(banner.view)
        awaitMain { "impression" in recorder.events }
        // The click goes to the banner's first child view, and it must produce the clicked event.
        banner.view!!.let { (it as android.view.ViewGroup).getChildAt(0).performClick() }
        awaitMain { "clicked" in recorder.events }
        // As a set, only presence is checked, so duplicate impressions or clicks would still pass.
        assertEquals(setOf("banner", "impression", "clicked"), recorder.events.toSet())
    }

    @Test
    fun aMetaInterstitialShowsWithItsEventsInOrder() {
        val recorder = load("meta_interstitial")
        assertEquals(SDK.META, recorder.ad!!.sdk)
        (recorder.ad as MediationInterstitialAd).showAd(activity)
        awaitMain { "closed" in recorder.events }
        // The list must match exactly: opened before impression, with the close last.
        assertEquals(listOf("interstitial", "opened", "impression", "closed"), recorder.events)
    }

    @Test
    fun aMetaRewardedInterstitialPlaysToItsEnd() {
        val recorder = load("meta_rewarded")
        (recorder.ad as MediationRewardedAd).showAd(activity)
        awaitMain { "video closed" in recorder.events }
        // Unlike Liftoff's rewarded ad, no video start event is expected here, and the order is
        // exact.
        assertEquals(listOf("rewarded", "impression", "video complete", "video closed"), recorder.events)
    }

    @Test
    fun aMetaNativeAdLoadsItsAssets() {
        val recorder = load("meta_native")
        val ad = recorder.ad as MediationNativeAd
        assertEquals(SDK.META to "Meta Audience Network ad meta-native", ad.sdk to ad.headLine)
    }
}
