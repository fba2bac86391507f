/*
 * Loads each ad format from the AdMob adapter through load(), shows it or attaches it in a
 * Robolectric activity, and compares the events the Recorder logged. Every paid impression reports
 * revenue 0.0025 with network ADMOB. Shown formats are awaited on their last event and then
 * compared as an ordered list.
 */
package com.dorvador.sdk.mediation.admob

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import com.dorvador.sdk.mediation.MediationAppOpenAd
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.awaitMain
import com.dorvador.sdk.mediation.gam.loadAppOpen
import com.dorvador.sdk.mediation.load
import com.dorvador.sdk.mediation.loggedEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdMobFormatsTest {
    /**
     * Each test gets its own started activity, since JUnit builds a new instance per test.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun aBannerLoadsAndReportsItsImpressionAndRevenue() {
        val recorder = load("admob_banner")
        // The impression and revenue are awaited only after the banner's view is attached to the
        // activity.
        activity.setContentView((recorder.ad as MediationBannerAd).view)
        awaitMain { recorder.events.any { it.startsWith("revenue") } }
        // Compared as a set, so the banner's events may come in any order and a repeated event is
        // not counted.
        assertEquals(setOf("banner", "impression", "revenue 0.0025 ADMOB"), recorder.events.toSet())
    }

    @Test
    fun anInterstitialShowsWithItsEventsInOrder() {
        val recorder = load("admob_interstitial")
        assertEquals(SDK.ADMOB, recorder.ad!!.sdk)
        (recorder.ad as MediationInterstitialAd).showAd(activity)
        awaitMain { "closed" in recorder.events }
        assertEquals(listOf("interstitial", "opened", "impression", "revenue 0.0025 ADMOB", "closed"), recorder.events)
    }

    @Test
    fun rewardedAndRewardedInterstitialAdsPayTheirRewards() {
        // Both placements must give the same sequence; the placement is the assertion message, so
        // a failure names the one that failed.
        for (placement in listOf("admob_rewarded", "admob_rewarded_inter")) {
            val recorder = load(placement)
            (recorder.ad as MediationRewardedAd).showAd(activity)
            awaitMain { "video complete" in recorder.events }
            assertEquals(
                placement,
                listOf("rewarded", "video start", "impression", "revenue 0.0025 ADMOB", "reward 1", "video closed", "video complete"),
                recorder.events
            )
        }
    }

    @Test
    fun aNativeAdTracksTheHostsViewsAndReportsImpressionRevenueAndClicks() {
        val recorder = load("admob_native")
        val ad = recorder.ad as MediationNativeAd
        assertEquals("google ad ca-app-pub-1/native", ad.headLine)
        val cta = TextView(activity)
        // The call-to-action view sits two levels below the container passed to trackViews and is
        // registered under its asset name.
        val container = FrameLayout(activity).apply { addView(FrameLayout(activity).apply { addView(cta) }) }
        activity.setContentView(container)
        ad.trackViews(container, null, mapOf("cta" to cta))
        awaitMain { recorder.events.any { it.startsWith("revenue") } }
        // The click comes after the revenue, so clicked must be the last event.
        cta.performClick()
        assertEquals(listOf("native", "impression", "revenue 0.0025 ADMOB", "clicked"), recorder.events)
    }

    @Test
    fun anAppOpenAdShowsWithItsEventsInOrder() {
        val recorder = loadAppOpen("admob_app_open", activity)
        assertEquals(SDK.ADMOB, recorder.ad!!.sdk)
        (recorder.ad as MediationAppOpenAd).showAd(activity)
        awaitMain { "closed" in recorder.events }
        assertEquals(listOf("app open", "opened", "impression", "revenue 0.0025 ADMOB", "closed"), recorder.events)
    }

    @Test
    fun aFormatAdMobDoesNotImplementAnswersCode5AndTheHostGetsNoFill() {
        for (placement in listOf("admob_native_custom", "admob_unified")) {
            assertEquals(3, load(placement).error!!.errorCode)
            // The host sees code 3, while the adapter's own error, code 5, appears only in the
            // logged AD_RESPONSE event for this placement.
            val event = loggedEvent("\"AD_RESPONSE\"", "\"placement_id\":\"$placement\"", "AdError(errorCode")
            assertTrue(event, Regex("errorCode(=|\\\\u003d)5,").containsMatchIn(event))
        }
    }
}
