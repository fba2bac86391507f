/*
 * Loads each APS format through the Amazon-direct adapter and checks its eCPM, the revenue
 * reported at impression, and, for banners, the text Amazon rendered. Revenue is the eCPM per
 * mille: 1.5 gives 0.0015, 4.0 gives 0.004 and 0.0 gives 0.0. Interstitial and rewarded ads are
 * awaited on revenue and log no open, close or video events.
 */
package com.dorvador.sdk.mediation.amazon_direct

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import com.amazon.device.ads.DTBAdView
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.awaitMain
import com.dorvador.sdk.mediation.load
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** APS bids rendered by Amazon itself, loaded from DorvaDor; the price points come from the served amzpp config. */
@RunWith(RobolectricTestRunner::class)
class AmazonDirectTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Reads the text Amazon rendered: the banner view's first child must be a DTBAdView whose
     * first child is a TextView, or the casts throw.
     */
    private fun amazonText(view: ViewGroup) = ((view.getChildAt(0) as DTBAdView).getChildAt(0) as TextView).text.toString()

    @Test
    fun aBannerRendersTheBidInADtbAdView() {
        val recorder = load("amazon_direct_banner")
        val banner = recorder.ad as MediationBannerAd
        assertEquals(SDK.AMAZON_DIRECT, banner.sdk)
        assertEquals(1.5, banner.eCPM!!, 0.0)
        awaitMain { recorder.events.any { it.startsWith("revenue") } }
        assertEquals("Amazon ad aps-direct-banner", amazonText(banner.view as ViewGroup))
        assertEquals(setOf("banner", "impression", "revenue 0.0015 AMAZON_DIRECT"), recorder.events.toSet())
    }

    @Test
    fun anInterstitialShowsTheBidInADtbAdInterstitial() {
        val recorder = load("amazon_direct_interstitial")
        val ad = recorder.ad as MediationInterstitialAd
        assertEquals(SDK.AMAZON_DIRECT, ad.sdk)
        assertEquals(4.0, ad.eCPM!!, 0.0)
        ad.showAd(activity)
        awaitMain { recorder.events.any { it.startsWith("revenue") } }
        // The list is compared whole, so any other event logged by the time revenue arrives fails
        // the test.
        assertEquals(listOf("interstitial", "impression", "revenue 0.004 AMAZON_DIRECT"), recorder.events)
    }

    @Test
    fun aRewardedVideoBidShowsWithItsImpression() {
        val recorder = load("amazon_direct_rewarded")
        val ad = recorder.ad as MediationRewardedAd
        assertEquals(SDK.AMAZON_DIRECT, ad.sdk)
        // An eCPM of 0.0 still leads to an impression and a revenue report of 0.0.
        assertEquals(0.0, ad.eCPM!!, 0.0)
        ad.showAd(activity)
        awaitMain { recorder.events.any { it.startsWith("revenue") } }
        assertEquals(listOf("rewarded", "impression", "revenue 0.0 AMAZON_DIRECT"), recorder.events)
    }

    @Test
    fun aUnifiedBidIsDeliveredAsItsBanner() {
        val recorder = load("amazon_direct_unified")
        val banner = recorder.ad as MediationBannerAd
        assertEquals(SDK.AMAZON_DIRECT, banner.sdk)
        // The rendered text is read only once the impression is logged.
        awaitMain { "impression" in recorder.events }
        assertEquals("Amazon ad aps-direct-unified", amazonText(banner.view as ViewGroup))
    }
}
