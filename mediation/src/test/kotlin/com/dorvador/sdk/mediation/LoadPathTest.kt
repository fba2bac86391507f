/*
 * Loads placements end to end through the SDK and checks the recorder's events list. The list
 * shows the order of callbacks a host sees for GAM banners, interstitials and rewarded ads. The
 * tests also cover a waterfall fallthrough and the error codes of failed requests. One activity is
 * built per test instance and is used to attach banners and show full-screen ads.
 */
package com.dorvador.sdk.mediation

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LoadPathTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun aGamBannerLoadsAndReportsOneImpressionAndRevenueOnceShown() {
        val recorder = load("gam_banner")
        val banner = recorder.ad as MediationBannerAd
        assertEquals(SDK.GAM, banner.sdk)
        // Neither this banner before it is shown nor the one the SDK caches after the load reports anything.
        repeat(50) { ShadowLooper.idleMainLooper(); Thread.sleep(10) }
        assertEquals(listOf("banner"), recorder.events)
        activity.setContentView(banner.view)
        awaitMain { recorder.events.any { it.startsWith("revenue") } }
        repeat(50) { ShadowLooper.idleMainLooper(); Thread.sleep(10) }
        // The paid value of 2500 micros becomes 0.0025.
        assertEquals(listOf("banner", "impression", "revenue 0.0025 GAM"), recorder.events)
    }

    @Test
    fun aGamInterstitialShowsWithItsEventsInOrder() {
        val recorder = load("gam_interstitial")
        (recorder.ad as MediationInterstitialAd).showAd(activity)
        awaitMain { "closed" in recorder.events }
        assertEquals(listOf("interstitial", "opened", "impression", "revenue 0.0025 GAM", "closed"), recorder.events)
    }

    @Test
    fun aGamRewardedAdPaysItsReward() {
        val recorder = load("gam_rewarded")
        (recorder.ad as MediationRewardedAd).showAd(activity)
        awaitMain { "video closed" in recorder.events }
        assertEquals(true, "reward 1" in recorder.events)
    }

    @Test
    fun aNoFillFallsThroughToTheNextAdapterOfTheTier() {
        val recorder = load("waterfall_banner")
        // The placement's first adapter gives no fill, so the ad comes from a later adapter of the
        // same tier, which is DORVADOR.
        assertEquals(SDK.DORVADOR, recorder.ad!!.sdk)
    }

    @Test
    fun failedRequestsAnswerWithTheirCodes() {
        // An unknown placement fails with code 2 and a placement where nothing fills fails with 3.
        // A request whose custom targeting key starts with a digit fails with 4.
        assertEquals(2, load("no_such_placement").error!!.errorCode)
        assertEquals(3, load("nofill_banner").error!!.errorCode)
        val badKey = load("gam_banner") { it.addCustomTargetingValue("1bad", "x") }
        assertEquals(4, badKey.error!!.errorCode)
    }
}
