package com.dorvador.sdk.mediation.dorvador

import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.awaitMain
import com.dorvador.sdk.mediation.load
import com.dorvador.sdk.mediation.standIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OwnAdNoFillTest {
    /** Whether the SDK logged the own ad server's answer for [adUnit] as an error with [code]. */
    private fun loggedError(adUnit: String, code: Int) =
        standIn.events().any { "\"adunit_id\":\"$adUnit\"" in it && "errorCode\\u003d$code," in it }

    @Test
    fun anEmptyAnswerIsNoFillAndTheNextTierServesTheAd() {
        val recorder = load("dd_nofill_tiers")
        assertEquals(SDK.DORVADOR to "tier-2", recorder.ad!!.sdk to recorder.ad!!.adUnit)
        awaitMain { loggedError("tier-nofill", 3) }
    }

    @Test
    fun anAnswerThatCannotBeReadIsRefusedWith500() {
        // Its tracker URLs hold a broken escape ("%zz"), which decoding rejects.
        assertEquals(3, load("dd_broken_trackers").error!!.errorCode)
        awaitMain { loggedError("broken%zz", 500) }
    }
}
