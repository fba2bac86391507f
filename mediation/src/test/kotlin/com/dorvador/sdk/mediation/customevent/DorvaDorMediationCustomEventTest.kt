package com.dorvador.sdk.mediation.customevent

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import com.dorvador.sdk.mediation.GoogleHost
import com.dorvador.sdk.mediation.Sdk
import com.dorvador.sdk.mediation.awaitMain
import com.dorvador.sdk.mediation.customAdapter
import com.dorvador.sdk.mediation.fillCache
import com.dorvador.sdk.mediation.serverParameters
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * DorvaDorMediationCustomEvent as the Google Mobile Ads SDK runs it from a yield group: made by
 * name, initialized, then asked for ads with the group's placement and bid price range. The
 * placements ce_* cache header-bidding GAM ads with an eCPM of 2.0.
 */
@RunWith(RobolectricTestRunner::class)
class DorvaDorMediationCustomEventTest {
    private val context = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val customEvent by lazy { customAdapter("com.dorvador.sdk.mediation.customevent.DorvaDorMediationCustomEvent") }

    private fun parameter(placement: String, range: String) =
        serverParameters("""{"placement_id":"$placement","yield_group_bid_price_range":"$range"}""")

    private fun loadBanner(parameters: android.os.Bundle) = GoogleHost<MediationBannerAd, MediationBannerAdCallback>().also {
        customEvent.loadBannerAd(MediationBannerAdConfiguration(context, parameters), it)
    }.await()

    @Test
    fun cachedHeaderBiddingAdsOfEachFormatReachTheGoogleHostWithTheirEvents() {
        Sdk.start()
        var initialized = false
        customEvent.initialize(context, { initialized = true }, emptyList())
        assertTrue(initialized)

        fillCache("ce_banner")
        val banner = loadBanner(parameter("ce_banner", "1-3"))
        val bannerView = banner.ad!!.view
        activity.setContentView(bannerView)
        bannerView.performClick()
        assertTrue("clicked" in banner.reports)

        fillCache("ce_interstitial")
        val interstitial = GoogleHost<MediationInterstitialAd, MediationInterstitialAdCallback>()
        customEvent.loadInterstitialAd(MediationInterstitialAdConfiguration(context, parameter("ce_interstitial", "1-3")), interstitial)
        interstitial.await().ad!!.showAd(activity)
        awaitMain { "impression" in interstitial.reports }

        fillCache("ce_native")
        val native = GoogleHost<UnifiedNativeAdMapper, MediationNativeAdCallback>()
        customEvent.loadNativeAd(MediationNativeAdConfiguration(context, parameter("ce_native", "1-3")), native)
        val mapper = native.await().ad!!
        assertEquals("google ad /1234/ce_native", mapper.headline)
        // The host registers its native ad view: the impression, then a click on an asset.
        val headline = TextView(context)
        val container = FrameLayout(context).apply { addView(FrameLayout(context).apply { addView(headline) }) }
        activity.setContentView(container)
        mapper.trackViews(container, mapOf("headline" to headline), emptyMap())
        awaitMain { "impression" in native.reports }
        headline.performClick()
        assertEquals(listOf("impression", "clicked"), native.reports)
    }

    @Test
    fun onlyAHeaderBiddingAdPricedInOrAboveTheRangeIsServedAndNothingElseIsLoaded() {
        Sdk.start()
        fillCache("ce_range")
        // The cached ad's 2.0 is below 2.5-4: no fill, and the ad stays cached.
        assertEquals(listOf(3), loadBanner(parameter("ce_range", "2.5-4")).errors)
        // 2.0 is above 1-1.5: served.
        assertTrue(loadBanner(parameter("ce_range", "1-1.5")).ad != null)
        // The cache is now empty, and a custom event never falls back to a fresh load.
        assertEquals(listOf(3), loadBanner(parameter("ce_range", "1-1.5")).errors)
    }

    @Test
    fun aServerParameterThatDoesNotParseLeavesNoPlacementToServe() {
        Sdk.start()
        // Bad JSON, or JSON without the range, parses to no parameter: the request goes out for
        // placement "", which the config does not hold (code 2).
        assertEquals(listOf(2), loadBanner(serverParameters("""{"placement_id":""")).errors)
        assertEquals(listOf(2), loadBanner(serverParameters("""{"placement_id":"ce_range"}""")).errors)
    }
}
