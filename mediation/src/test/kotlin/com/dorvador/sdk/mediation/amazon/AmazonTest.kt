package com.dorvador.sdk.mediation.amazon

import android.app.Activity
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.Sdk
import com.dorvador.sdk.mediation.awaitMain
import com.dorvador.sdk.mediation.load
import com.google.android.gms.ads.admanager.AdManagerAdView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** APS bids rendered through GAM, loaded from DorvaDor; the price points come from the served amzpp config. */
@RunWith(RobolectricTestRunner::class)
class AmazonTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun aBannerBidIsRenderedByGamAndPricedByItsPricePoint() {
        val recorder = load("amazon_banner")
        val banner = recorder.ad as MediationBannerAd
        assertEquals(SDK.AMAZON, banner.sdk)
        assertEquals("/1234/amazon_banner", (banner.view as AdManagerAdView).adUnitId)
        // The bid's price point amzn_p_320x50 matches the config's "^amzn_p_320x50$": eCPM 1.5, paid per mille.
        assertEquals(1.5, banner.eCPM!!, 0.0)
        activity.setContentView(banner.view)
        awaitMain { recorder.events.any { it.startsWith("revenue") } }
        assertEquals(setOf("banner", "impression", "revenue 0.0015 AMAZON"), recorder.events.toSet())
    }

    @Test
    fun aBidThatCannotBeMadeOrRenderedFailsWithItsCodeAndAFailedBidFallsBackToGam() {
        // The host hears no fill; the adapter's own code goes to the analytics server with its ad unit.
        fun adapterError(placement: String, expected: String) {
            assertEquals(3, load(placement).error!!.errorCode)
            awaitMain { Sdk.server.events().any { "\"adunit_id\":\"/1234/$placement\"" in it && expected in it } }
        }
        // No sizes: no bid can be asked for.
        adapterError("amazon_banner_nosizes", "304, errorMessage")
        // A bid for another renderer than GAM.
        adapterError("amazon_banner_max", "305, errorMessage")
        // A failed bid falls back to a plain GAM banner for the same ad unit.
        val fallback = load("amazon_banner_nobid").ad as MediationBannerAd
        assertEquals(SDK.GAM, fallback.sdk)
        assertEquals("/1234/amazon_fallback_banner", (fallback.view as AdManagerAdView).adUnitId)
    }

    @Test
    fun anInterstitialBidShowsThroughGam() {
        val recorder = load("amazon_interstitial")
        val ad = recorder.ad as MediationInterstitialAd
        assertEquals(SDK.AMAZON, ad.sdk)
        // An unanchored pattern matches anywhere: "amzn_p_inter" prices amzn_p_interstitial at 4.0.
        assertEquals(4.0, ad.eCPM!!, 0.0)
        ad.showAd(activity)
        awaitMain { "closed" in recorder.events }
        assertEquals(listOf("interstitial", "opened", "impression", "revenue 0.004 AMAZON", "closed"), recorder.events)
    }

    @Test
    fun aRewardedVideoBidWithNoMatchingPricePointIsWorthNothing() {
        val recorder = load("amazon_rewarded")
        val ad = recorder.ad as MediationRewardedAd
        assertEquals(SDK.AMAZON, ad.sdk)
        // amzn_p_320x480 matches no pattern of the config.
        assertEquals(0.0, ad.eCPM!!, 0.0)
        ad.showAd(activity)
        awaitMain { "video closed" in recorder.events }
        assertEquals(listOf("rewarded", "video start", "impression", "revenue 0.0 AMAZON", "video closed"), recorder.events)
    }

    @Test
    fun aUnifiedBidIsLoadedByGamsUnifiedLoader() {
        val ad = load("amazon_unified").ad as MediationBannerAd
        // The bid goes to GAM's unified loader as extras; it answers with its banner.
        assertEquals(SDK.GAM, ad.sdk)
        assertEquals(AdType.UNIFIED, ad.adType)
        assertEquals("/1234/amazon_unified_banner", (ad.view as AdManagerAdView).adUnitId)
    }
}
