package com.dorvador.sdk.mediation

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The first event the SDK posted to the stand-in analytics endpoint that holds every part, once it arrives. */
internal fun loggedEvent(vararg parts: String): String {
    fun find() = server!!.events().flatMap { it.split("{\"id\":") }.firstOrNull { event -> parts.all { it in event } }
    awaitMain { find() != null }
    return find()!!
}

@RunWith(RobolectricTestRunner::class)
class RevenueTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun aPaidEventReachesTheHostInCurrencyUnitsAndIsLoggedAsAdEcpmInMicros() {
        System.setProperty("standin.revenue", "1.5")
        try {
            val recorder = load("revenue_rewarded")
            (recorder.ad as MediationRewardedAd).showAd(activity)
            awaitMain { "video complete" in recorder.events }
            // 1,500,000 micros become 1.5 for the host; the event keeps the micros.
            assertTrue(recorder.events.toString(), "revenue 1.5 GAM" in recorder.events)
            val event = loggedEvent("\"AD_ECPM\"", "\"adunit_id\":\"/1234/revenue_rewarded\"")
            assertTrue(event, event.contains("\"valueMicros\":\"1500000\"") && event.contains("\"ad_type\":\"REWARDED\""))
        } finally {
            System.clearProperty("standin.revenue")
        }
    }

    @Test
    fun setCpmGivesTheLowerBoundOfTheRangeToTheAdLastLoadedForTheAdUnit() {
        load("set_cpm_interstitial")
        // The load is backfilled with a second ad for the same ad unit, which the next load delivers.
        awaitMain { AdsCache.exists("set_cpm_interstitial") }
        DorvaDor.setCPM("1.5-3", AdType.INTERSTITIAL, SDK.GAM, "/1234/set_cpm_interstitial")
        // A range that does not parse sets nothing.
        DorvaDor.setCPM("3-1.5", AdType.INTERSTITIAL, SDK.GAM, "/1234/set_cpm_interstitial")
        assertEquals(1.5, load("set_cpm_interstitial").ad!!.eCPM)
    }
}
