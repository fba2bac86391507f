package com.dorvador.sdk.mediation

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SdkStartTest {
    @Test
    fun initializeSdkStartsEachEnabledPartnerFromTheFetchedConfig() {
        val statuses = Sdk.start()
        // Meta's stand-in fails its init.
        assertEquals(
            listOf(
                "GAM" to true, "ADMOB" to true, "DORVADOR" to true, "META" to false, "APPLOVIN" to true, "AMAZON" to true,
                "AMAZON_DIRECT" to true, "IRONSOURCE" to true, "LIFTOFF" to true, "IMA" to true,
                "DORVADOR_DIRECT" to true
            ),
            statuses.map { it.adapterName to it.status }
        )
        assertTrue(DorvaDor.getRemoteConfigSnapshot().contains("\"id\":\"sdk-test\""))
        // INIT_CONFIG is logged before the config's logging endpoint is applied, so it may go elsewhere.
        for (event in listOf("INIT_REQUEST", "INIT_RESPONSE")) {
            assertTrue(event, Sdk.startEvents.contains("\"event_type\":\"$event\""))
        }

        // A second start answers at once with every adapter, as initialized.
        var again: List<AdapterStatus>? = null
        DorvaDor.initializeSdk(RuntimeEnvironment.getApplication(), object : InitializationListener {
            override fun onInitializationComplete(adapterStatus: List<AdapterStatus>) { again = adapterStatus }
        })
        assertEquals(statuses.map { it.adapterName }, again!!.map { it.adapterName })
    }
}
