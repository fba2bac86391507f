package com.dorvador.sdk.mediation

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TieringTest {
    private fun requested(adUnit: String) = Sdk.server.adRequests.any { it.contains("adunit_id=$adUnit") }

    @Test
    fun customTargetingIsCheckedAgainstTheFetchedTargetingConfig() {
        // The config allows age only as adult and blocks genre horror. So child and ten! fall
        // outside the allow list and Horror is blocked, each with code 4, while Adult passes:
        // values compare without regard to case.
        assertEquals(4, load("gam_banner") { it.addCustomTargetingValue("age", "child") }.error!!.errorCode)
        assertEquals(4, load("gam_banner") { it.addCustomTargetingValue("genre", "Horror") }.error!!.errorCode)
        assertEquals(4, load("gam_banner") { it.addCustomTargetingValue("age", "ten!") }.error!!.errorCode)
        assertEquals(SDK.GAM, load("gam_banner") { it.addCustomTargetingValue("age", "Adult") }.ad!!.sdk)
    }

    @Test
    fun theRequestCarriesTheDeviceKeysAndTheCustomValues() {
        load("waterfall_banner") { it.addCustomTargetingValue("age", "adult") }
        val request = Sdk.server.adRequests.first { it.contains("adunit_id=banner-1") }
        // Everything after targeting= is URL-decoded, so the device keys and the host's value are
        // checked in one string.
        val targeting = java.net.URLDecoder.decode(request.substringAfter("targeting="), "UTF-8")
        assertTrue(targeting, targeting.contains("MODEL=") && targeting.contains("ACT=PARALLEL") && targeting.contains("age=adult"))
    }

    @Test
    fun anAdCachedForTheSameAdUnitUnderAnotherPlacementIsReusedWithoutALoad() {
        fun requests() = Sdk.server.adRequests.count { it.contains("adunit_id=shared-unit") }
        val first = load("reuse_a").ad
        // The load, then its backfill, which leaves one ad cached under reuse_a.
        awaitMain { Sdk.server.events().any { it.contains("\"event_type\":\"AD_CACHED\"") && it.contains("\"placement_id\":\"reuse_a\"") } }
        assertEquals(2, requests())
        val second = load("reuse_b").ad
        assertTrue(second !== first && second!!.sdk == SDK.DORVADOR)
        // Only reuse_b's own backfill asks the server again.
        awaitMain { requests() == 3 }
        // The pause lets any later request for the unit arrive before the count is checked again.
        Thread.sleep(300)
        assertEquals(3, requests())
    }

    @Test
    fun theRequestFlowExperimentPicksSequentialOrParallelLoads() {
        assertEquals(SDK.DORVADOR, load("flow_s").ad!!.sdk)
        assertEquals(SDK.DORVADOR, load("flow_p").ad!!.sdk)
        awaitMain { requested("flow-p-b") && Sdk.server.events().joinToString().contains("AD_REQUEST_BACKFILL") }
        // Sequential loads stop at the first fill; parallel ones ask every adapter of the tier.
        assertTrue(requested("flow-s-a"))
        assertFalse(requested("flow-s-b"))
    }
}
