/*
 * Tests the own ad server client both directly and through the loader. The first test starts the
 * SDK, then calls AdRestManagerImpl.getAd with the same request map for several ad units. It
 * checks how each answer maps to Success or to Failure with a code. The second test shows an
 * interstitial, replays the intent it starts into AdFullScreenActivity, and steps the main
 * looper's clock to the close delay.
 */
package com.dorvador.sdk.mediation.dorvador

import android.app.Activity
import android.os.Looper
import android.view.View
import com.dorvador.sdk.R
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.analytics.AnalyticsRestAdapterImpl
import com.dorvador.sdk.mediation.analytics.AnalyticsRestManagerImpl
import com.dorvador.sdk.mediation.awaitMain
import com.dorvador.sdk.mediation.load
import com.dorvador.sdk.mediation.Sdk
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OwnAdServerTest {
    @Test
    fun theServersAnswerBecomesAnAdOrAnError() = runBlocking {
        Sdk.start()
        val rest = AdRestManagerImpl(AnalyticsRestManagerImpl(AnalyticsRestAdapterImpl))
        // Each call blocks on getAd, and only the ad unit changes; the asserted title "Ad for p"
        // carries the placement id from the request.
        fun answer(adUnit: String) = runBlocking {
            rest.getAd(mapOf("placement_id" to "p", "adunit_id" to adUnit, "adslot_type" to "banner"))
        }
        assertEquals("Ad for p", (answer("banner-2") as Success<*>).data.title)
        // A success with no ads is no fill; a non-2xx answer gives its code; no readable answer gives 510.
        assertEquals(3, (answer("nofill") as Failure).error.errorCode)
        assertEquals(503, (answer("http-503") as Failure).error.errorCode)
        assertEquals(510, (answer("empty-body") as Failure).error.errorCode)
    }

    @Test
    fun anInterstitialShowsInTheFullScreenActivityAndClosesAfterItsDelay() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val recorder = load("dd_interstitial")
        (recorder.ad as MediationInterstitialAd).showAd(host)
        val intent = shadowOf(host).nextStartedActivity
        // The host only records the intent it started, so it is replayed into an activity
        // controller to get a live full-screen screen.
        val screen = Robolectric.buildActivity(AdFullScreenActivity::class.java, intent).setup().get()
        val close = screen.findViewById<View>(R.id.close_button)!!
        assertEquals(View.INVISIBLE, close.visibility)
        // The server's render config shows the close button after 2 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.VISIBLE, close.visibility)
        // The "closed" event reaches the recorder asynchronously, so it is polled before the
        // activity's finishing state is checked.
        close.performClick()
        awaitMain { "closed" in recorder.events }
        assertTrue(screen.isFinishing)
    }
}
