/*
 * Drives both direct custom adapters the way the host SDK would. Each adapter is built by class
 * name and initialized, then loadBannerAd is called with a server-parameter bundle, and the answer
 * is recorded in a GoogleHost. The shared helper first fills the DorvaDor cache for a placement so
 * the adapter has an ad to price. A later DorvaDor load then shows the price the adapter applied.
 */
package com.dorvador.sdk.mediation

import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.google.android.gms.ads.mediation.MediationBannerAd as GoogleBannerAd

/**
 * GAMDirectCustomAdapter and AdMobDirectCustomAdapter as the Google Mobile Ads SDK runs them from
 * a yield group: each load prices the ad DorvaDor last loaded for the ad unit and answers no fill.
 */
@RunWith(RobolectricTestRunner::class)
class DirectCustomAdapterTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * A null parameter gives an empty bundle, so the adapter sees no "parameter" key at all; this
     * is one of the bad inputs the last test checks.
     */
    private fun loadBanner(className: String, parameter: String?) =
        GoogleHost<GoogleBannerAd, MediationBannerAdCallback>().also {
            val parameters = parameter?.let { json -> serverParameters(json) } ?: android.os.Bundle()
            customAdapter(className).loadBannerAd(MediationBannerAdConfiguration(context, parameters), it)
        }

    private fun pricesTheCachedAdAndAnswersNoFill(className: String, placement: String, adUnitId: String) {
        Sdk.start()
        val adapter = customAdapter(className)
        var initialized = false
        adapter.initialize(context, { initialized = true }, emptyList())
        assertTrue(initialized)
        // Without a cached ad for the placement, the adapter would have nothing to price.
        fillCache(placement)
        val host = loadBanner(className, """{"yield_group_bid_price_range":"1.5-3","adunit_id":"$adUnitId"}""")
        // Even after pricing the cached ad, the adapter's only answer is one failure with code 3,
        // and no success.
        assertEquals(listOf(3), host.errors)
        // The next load serves the cached ad, now priced at the range's lower bound.
        assertEquals(1.5, load(placement).ad!!.eCPM!!, 0.0)
    }

    @Test
    fun theGamAdapterPricesTheLoadedAdAndAnswersNoFill() =
        pricesTheCachedAdAndAnswersNoFill(GAM, "direct_gam", "/1234/direct_gam")

    @Test
    fun theAdMobAdapterPricesTheLoadedAdAndAnswersNoFill() =
        pricesTheCachedAdAndAnswersNoFill(ADMOB, "direct_admob", "admob-direct")

    @Test
    fun aBadOrMissingParameterAnswersOnlyTheNoFill() {
        Sdk.start()
        for (className in listOf(GAM, ADMOB)) {
            // There are three bad cases per adapter: JSON without a price range, text that is not
            // JSON, and no parameter. Each must give exactly one error with code 3.
            assertEquals(listOf(3), loadBanner(className, """{"adunit_id":"x"}""").errors)
            assertEquals(listOf(3), loadBanner(className, "not json").errors)
            assertEquals(listOf(3), loadBanner(className, null).errors)
        }
    }

    private companion object {
        const val GAM = "com.dorvador.sdk.mediation.gam.adapter.GAMDirectCustomAdapter"
        const val ADMOB = "com.dorvador.sdk.mediation.admob.adapter.AdMobDirectCustomAdapter"
    }
}
