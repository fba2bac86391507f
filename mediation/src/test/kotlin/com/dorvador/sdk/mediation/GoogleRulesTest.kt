/*
 * Covers two rules used with Google ad units. getBannerAdSizes picks banner sizes from adaptive
 * dimensions or from the configured list. extractServerParameter reads a custom event's JSON from
 * the "parameter" bundle key. Each test builds its inputs directly, with no SDK start and no
 * server.
 */
package com.dorvador.sdk.mediation

import android.os.Bundle
import com.dorvador.sdk.mediation.customevent.ServerParameter
import com.dorvador.sdk.mediation.customevent.extractServerParameter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GoogleRulesTest {
    /**
     * Only adaptiveType and adSize vary between cases; the other fields are fixed values.
     */
    private fun configuration(adaptiveType: String?, sizes: List<MediationAdSize>?) = MediationAdConfiguration(
        reqId = "r", placement = Placement("p", mutableListOf()), sdk_name = SDK.GAM,
        context = RuntimeEnvironment.getApplication(), adUnitId = "/1/a", adaptiveType = adaptiveType, adSize = sizes
    )

    @Test
    fun bannerSizesAreAdaptiveThenConfiguredThen320x50() {
        val sizes = listOf(MediationAdSize(300, 250), MediationAdSize(728, 90))
        // With an adaptive type plus a width of 360 and a height of 120, the result is a single
        // 360x120 size, and the configured 300x250 and 728x90 are ignored.
        val adaptive = getBannerAdSizes(360, 120, configuration("Inline", sizes)).single()
        assertEquals(360 to 120, adaptive.width to adaptive.height)
        assertEquals(listOf(300 to 250, 728 to 90), getBannerAdSizes(null, null, configuration(null, sizes)).map { it.width to it.height })
        // With no adaptive dimensions and no configured sizes, the fallback is a single 320x50.
        assertEquals(listOf(320 to 50), getBannerAdSizes(null, null, configuration(null, null)).map { it.width to it.height })
    }

    @Test
    fun theCustomEventsServerParameterIsReadFromItsJson() {
        fun extract(json: String) = extractServerParameter(Bundle().apply { putString("parameter", json) })
        assertEquals(
            ServerParameter("home", "1.5-3"),
            extract("""{"placement_id":"home","yield_group_bid_price_range":"1.5-3"}""")
        )
        assertNull(extract("not json"))
        // JSON without placement_id gives null even though a price range is present, just as text
        // that is not JSON does.
        assertNull(extract("""{"yield_group_bid_price_range":"1.5-3"}"""))
    }
}
