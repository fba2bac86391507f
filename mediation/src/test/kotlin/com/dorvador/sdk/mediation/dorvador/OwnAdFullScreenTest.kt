/*
 * Runs the own ad server's full-screen formats end to end. Each test loads a placement through the
 * shared `load` helper and shows the ad from a plain host activity. It then builds
 * AdFullScreenActivity from the intent the host started, because Robolectric records started
 * activities instead of launching them. Assertions read the creative inside R.id.ad_container, the
 * close button's visibility as the main looper's clock is stepped forward, and the ordered events
 * the Recorder collected from the ad's listeners. Tracker hits in `standIn.trackers` arrive
 * asynchronously, so they are polled with awaitMain.
 */
package com.dorvador.sdk.mediation.dorvador

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.dorvador.sdk.R
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.Recorder
import com.dorvador.sdk.mediation.UrlOpener
import com.dorvador.sdk.mediation.awaitMain
import com.dorvador.sdk.mediation.load
import com.dorvador.sdk.mediation.standIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OwnAdFullScreenTest {
    /**
     * Moves the paused main looper's clock forward by [seconds] and runs every task due by then,
     * which is how close-button timers fire without real waiting.
     */
    private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Shows the ad from a host screen and starts the full-screen activity it asks for. UrlOpener is registered with
     * this test's application as the SDK's start does (the SDK starts once per JVM, Robolectric makes one per test).
     */
    private fun show(recorder: Recorder): ActivityController<AdFullScreenActivity> {
        UrlOpener.init(RuntimeEnvironment.getApplication())
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Only rewarded and interstitial ads are shown here; any other ad type matches no branch
        // and nothing is shown.
        when (val ad = recorder.ad) {
            is MediationRewardedAd -> ad.showAd(host)
            is MediationInterstitialAd -> ad.showAd(host)
        }
        // setup() drives the activity through create, start, resume and visible, so its views
        // exist before the test looks them up.
        return Robolectric.buildActivity(AdFullScreenActivity::class.java, shadowOf(host).nextStartedActivity).setup()
    }

    /**
     * The ad container's first child is expected to be the creative view; the cast fails the test
     * if anything else is there.
     */
    private fun AdFullScreenActivity.creative() =
        findViewById<FrameLayout>(R.id.ad_container)!!.getChildAt(0) as DorvadorInterstitialAdView

    @Test
    fun aRewardedAdPromptsItsRewardBlocksBackUntilItsTimerAndPaysOnClose() {
        val recorder = load("dd_rewarded")
        val controller = show(recorder)
        val screen = controller.get()
        // The reward prompt appears as a toast as soon as the full-screen activity is set up,
        // before any back press or close.
        assertEquals("You earned 5 coins", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.creative().getChildAt(0) is android.webkit.WebView)
        // Back does nothing while the close button waits for its 2 seconds.
        screen.onBackPressedDispatcher.onBackPressed()
        assertFalse(screen.isFinishing)
        idleFor(2)
        screen.onBackPressedDispatcher.onBackPressed()
        assertTrue(screen.isFinishing)
        // The activity is taken through destroy before the events are compared, and only then do
        // "reward 5" and "video closed" close the list, after impression and revenue.
        controller.pause().stop().destroy()
        assertEquals(listOf("rewarded", "video start", "impression", "revenue 2.5E-4 DORVADOR", "reward 5", "video closed"),
            recorder.events)
        awaitMain { "adunit=rewarded-dd&e=imp" in standIn.trackers }
    }

    @Test
    fun anImageInterstitialShowsTheImageAndOpensTheLandingPageOnATap() {
        val recorder = load("dd_interstitial_image")
        val screen = show(recorder).get()
        val image = screen.creative().getChildAt(0) as ImageView
        // The tap opens the landing page with an ACTION_VIEW intent, read from the application's
        // record of started activities.
        image.performClick()
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("${standIn.origin()}/landing?adunit=interstitial-image", opened.dataString)
        assertEquals(listOf("interstitial", "opened", "impression", "revenue 2.5E-4 DORVADOR", "clicked"), recorder.events)
        awaitMain { "adunit=interstitial-image&e=click" in standIn.trackers }
    }

    @Test
    fun aVastRewardedAdPaysOnCompletionThenShowsItsEndCardAndClosesItself() {
        val recorder = load("dd_rewarded_vast")
        val screen = show(recorder).get()
        val close = screen.findViewById<View>(R.id.close_button)!!
        val creative = screen.creative()
        // The video plays by itself; the test polls until completion is recorded, and by then the
        // reward has already been recorded just before it.
        awaitMain { "video complete" in recorder.events }
        assertTrue(creative.isVideoBasedAd)
        assertEquals(listOf("rewarded", "video start", "impression", "revenue 2.5E-4 DORVADOR", "reward 5", "video complete"),
            recorder.events)
        // The end card covers the finished video; the close timer ran from the video's start.
        assertTrue(((creative.getChildAt(creative.childCount - 1) as ViewGroup).getChildAt(0)) is ImageView)
        assertEquals(View.INVISIBLE, close.visibility)
        idleFor(2)
        assertEquals(View.VISIBLE, close.visibility)
        // One more second after the button appears, the activity finishes by itself with no tap,
        // and "video closed" is the final event.
        idleFor(1)
        assertTrue(screen.isFinishing)
        assertEquals("video closed", recorder.events.last())
    }
}
