/*
 * Loads AppLovin MAX placements through the shared `load` helper. It checks the ad's sdk, its
 * native assets and the events the Recorder collects from the ad's listeners. Banner events are
 * compared as a set, and interstitial events in order. Unsupported request types are checked
 * twice: by the failure the host hears, and by the AD_RESPONSE event that loggedEvent finds in the
 * logged analytics.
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
import com.dorvador.sdk.mediation.loggedEvent
import com.dorvador.sdk.mediation.standIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** AppLovin MAX formats through DorvaDor; MAX's revenue (USD, 0.0025 from the stand-in) is passed on as it is. */
@RunWith(RobolectricTestRunner::class)
class AppLovinFormatsTest {
    /**
     * Each test instance builds its own set-up host activity, which shows the banner or launches
     * the full-screen formats.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun anAppLovinBannerLoadsAndReportsItsImpressionAndRevenue() {
        val recorder = load("applovin_banner")
        val banner = recorder.ad as MediationBannerAd
        assertEquals(SDK.APPLOVIN, banner.sdk)
        activity.setContentView(banner.view)
        awaitMain { recorder.events.any { it.startsWith("revenue") } }
        // Compared as a set, so the banner's impression and revenue may arrive in either order.
        assertEquals(setOf("banner", "impression", "revenue 0.0025 APPLOVIN"), recorder.events.toSet())
    }

    @Test
    fun anAppLovinInterstitialShowsWithItsEventsInOrder() {
        val recorder = load("applovin_interstitial")
        assertEquals(SDK.APPLOVIN, recorder.ad!!.sdk)
        (recorder.ad as MediationInterstitialAd).showAd(activity)
        awaitMain { "closed" in recorder.events }
        assertEquals(listOf("interstitial", "impression", "revenue 0.0025 APPLOVIN", "closed"), recorder.events)
    }

    @Test
    fun anAppLovinRewardedAdPaysItsReward() {
        val recorder = load("applovin_rewarded")
        (recorder.ad as MediationRewardedAd).showAd(activity)
        awaitMain { "video closed" in recorder.events }
        // Only membership is checked: the reward and revenue must both be recorded by the time
        // "video closed" arrives, in any order.
        assertEquals(true, "reward 1" in recorder.events && "revenue 0.0025 APPLOVIN" in recorder.events)
    }

    @Test
    fun anAppLovinNativeAdLoadsItsAssets() {
        val ad = load("applovin_native").ad as MediationNativeAd
        assertEquals(SDK.APPLOVIN to "AppLovin ad max-native", ad.sdk to ad.headLine)
    }

    @Test
    fun nativeCustomAndUnifiedRequestsAreRefused() {
        // The adapter answers 5 (logged with the response); the host hears the placement's no fill (3).
        for (placement in listOf("applovin_native_custom", "applovin_unified")) {
            assertEquals(listOf("failure 3"), load(placement).events)
            val event = loggedEvent("\"AD_RESPONSE\"", "\"placement_id\":\"$placement\"", "AdError(errorCode")
            assertTrue(event, Regex("errorCode(=|\\\\u003d)5,").containsMatchIn(event))
        }
    }
}
