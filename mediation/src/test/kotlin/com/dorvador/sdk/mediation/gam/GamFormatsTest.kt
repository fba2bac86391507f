/*
 * Tests GAM formats loaded through the DorvaDor loader: native, native custom format, unified,
 * app-open and rewarded interstitial. Most tests use the shared `load` helper. App-open placements
 * go through loadAppOpen, which also attaches an AppOpenAdEventsListener that writes into the same
 * Recorder. One list therefore holds the load answer and the show events in the order they
 * arrived. Each test polls with awaitMain for the asynchronous callback it needs, then compares
 * the event list exactly.
 */
package com.dorvador.sdk.mediation.gam

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdRequestConfiguration
import com.dorvador.sdk.mediation.AppOpenAdEventsListener
import com.dorvador.sdk.mediation.DorvaDorAdLoader
import com.dorvador.sdk.mediation.MediationAppOpenAd
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeCustomFormatAd
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.Recorder
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.Sdk
import com.dorvador.sdk.mediation.awaitMain
import com.dorvador.sdk.mediation.load
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Loads an app-open placement with an app-open events listener, as a host does. */
internal fun loadAppOpen(placement: String, activity: Activity): Recorder {
    // The SDK is started before the loader is built. loadAd answers by callback, so the function
    // polls until the recorder holds an ad or an error and returns whichever came.
    Sdk.start()
    val recorder = Recorder()
    DorvaDorAdLoader.builder().withAdsListener(recorder).withAppOpenAdEventsListener(appOpenEvents(recorder)).build()
        .loadAd(AdRequestConfiguration.builder(activity, placement).build())
    awaitMain { recorder.ad != null || recorder.error != null }
    return recorder
}

/**
 * Each callback appends a fixed string. Revenue is written as "revenue <value> <network>", for
 * example "revenue 0.0025 GAM"; a failure with a null error shows as "failure null".
 */
internal fun appOpenEvents(recorder: Recorder) = object : AppOpenAdEventsListener() {
    override fun onAdOpened() { recorder.events.add("opened") }
    override fun onAdClosed() { recorder.events.add("closed") }
    override fun onAdClicked() { recorder.events.add("clicked") }
    override fun onAdImpression() { recorder.events.add("impression") }
    override fun onAdRevenuePaid(revenue: Double, adUnitId: String, network: String) { recorder.events.add("revenue $revenue $network") }
    override fun onFailure(adError: AdError?) { recorder.events.add("failure ${adError?.errorCode}") }
}

@RunWith(RobolectricTestRunner::class)
class GamFormatsTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own set-up host
     * activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun aNativeAdTracksTheHostsViewsAndReportsImpressionRevenueAndClicks() {
        val recorder = load("gam_native")
        val ad = recorder.ad as MediationNativeAd
        assertEquals("google ad /1234/native" to "Open", ad.headLine to ad.callToAction)
        val headline = TextView(activity)
        // The headline sits one layout below the container passed to trackViews, and the map names
        // it "headline".
        val container = FrameLayout(activity).apply { addView(FrameLayout(activity).apply { addView(headline) }) }
        activity.setContentView(container)
        ad.trackViews(container, null, mapOf("headline" to headline))
        // Impression and revenue come only after the tracked views are on screen, so the test
        // waits for revenue before it clicks.
        awaitMain { recorder.events.any { it.startsWith("revenue") } }
        headline.performClick()
        // GAM counts impressions and clicks through its own view: the record calls add nothing.
        ad.recordImpression()
        ad.recordClicks()
        assertEquals(listOf("native", "impression", "revenue 0.0025 GAM", "clicked"), recorder.events)
    }

    @Test
    fun aNativeCustomFormatAdAnswersItsAssetsAndReportsClicksAndImpressions() {
        val recorder = load("gam_native_custom")
        val ad = recorder.ad as MediationNativeCustomFormatAd
        // The ad carries the requested format id, and its assets are looked up by name. The text
        // is "Headline of 10063170", and the image URI ends with custom/<format id>/<asset name>.
        assertEquals("10063170", ad.customFormatId)
        assertEquals("Headline of 10063170", ad.getText("Headline").toString())
        assertTrue(ad.getImage("Image")!!.uri.toString().endsWith("custom/10063170/Image"))
        ad.recordImpression()
        ad.performClick("Headline")
        awaitMain { "clicked" in recorder.events }
        assertEquals(listOf("native custom", "impression", "clicked"), recorder.events)
    }

    @Test
    fun aNativeCustomRequestWithoutAFormatIdLoadsANativeAd() {
        // With no format id in the request, the load answers as a plain native ad, so "native" is
        // the only event.
        assertEquals(listOf("native"), load("gam_native_custom_no_id").events)
    }

    @Test
    fun aUnifiedAdIsDeliveredAsItsInnerBannerNativeOrCustomFormatAd() {
        val banner = load("gam_unified_banner")
        // A unified placement reports the inner ad's own load callback, recorded here as "banner",
        // "native" or "native custom".
        assertTrue(banner.ad is MediationBannerAd && "banner" in banner.events)
        assertTrue(load("gam_unified_native").ad is MediationNativeAd)
        val custom = load("gam_unified_custom")
        val ad = custom.ad as MediationNativeCustomFormatAd
        assertEquals("777", ad.customFormatId)
        ad.recordImpression()
        ad.performClick("Body")
        awaitMain { "clicked" in custom.events }
        assertEquals(listOf("native custom", "impression", "clicked"), custom.events)
    }

    @Test
    fun anAppOpenAdShowsWithItsEventsInOrder() {
        // App-open placements need the app-open events listener, so they load through loadAppOpen
        // and not `load`.
        val recorder = loadAppOpen("gam_app_open", activity)
        assertEquals(SDK.GAM, recorder.ad!!.sdk)
        (recorder.ad as MediationAppOpenAd).showAd(activity)
        awaitMain { "closed" in recorder.events }
        assertEquals(listOf("app open", "opened", "impression", "revenue 0.0025 GAM", "closed"), recorder.events)
    }

    @Test
    fun aUnifiedAoiAdIsDeliveredAsAnAppOpenAdAndShows() {
        val recorder = loadAppOpen("gam_unified_aoi", activity)
        (recorder.ad as MediationAppOpenAd).showAd(activity)
        awaitMain { "closed" in recorder.events }
        assertEquals(listOf("app open", "opened", "impression", "revenue 0.0025 GAM", "closed"), recorder.events)
        // The ad is used up: showing it again fails, and the host hears why.
        (recorder.ad as MediationAppOpenAd).showAd(activity)
        // The failed show reaches the app-open listener's onFailure and is recorded with code 1.
        awaitMain { "failure 1" in recorder.events }
    }

    @Test
    fun aRewardedInterstitialPaysItsRewardAndCloses() {
        val recorder = load("gam_rewarded_inter")
        (recorder.ad as MediationRewardedAd).showAd(activity)
        awaitMain { "video complete" in recorder.events }
        // "video closed" is recorded before "video complete", so the test waits for completion,
        // which is the later of the two.
        assertEquals(
            listOf("rewarded", "video start", "impression", "revenue 0.0025 GAM", "reward 1", "video closed", "video complete"),
            recorder.events
        )
    }
}
