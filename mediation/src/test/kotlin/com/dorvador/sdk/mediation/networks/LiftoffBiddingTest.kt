package com.dorvador.sdk.mediation.networks

import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.awaitMain
import com.dorvador.sdk.mediation.load
import com.dorvador.sdk.mediation.standIn
import com.vungle.ads.VungleAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Liftoff under a header_bidding adapter: the OpenRTB bid request goes to the stand-in's RTB endpoint. */
@RunWith(RobolectricTestRunner::class)
class LiftoffBiddingTest {
    @Test
    fun aBidCarriesTheVungleTokenAndItsPriceBecomesTheEcpm() {
        val banner = load("liftoff_hb_banner").ad!!
        assertEquals(SDK.LIFTOFF to 2.0, banner.sdk to banner.eCPM)
        val request = standIn.bidRequests.last { "lo-hb-banner" in it }
        val token = VungleAds.getBiddingToken(RuntimeEnvironment.getApplication())
        assertTrue(request, "\"tagid\":\"lo-hb-banner\"" in request && "\"bid_token\":\"$token\"" in request)
        assertEquals(2.0, load("liftoff_hb_interstitial").ad!!.eCPM)
    }

    @Test
    fun noBidFailsTheLoad() {
        // The stand-in answers 204 (no bid): the adapter fails with 204 and the host hears no fill.
        assertEquals(listOf("failure 3"), load("liftoff_hb_nobid").events)
        assertTrue(standIn.bidRequests.any { "lo-hb-nobid" in it })
    }
}
