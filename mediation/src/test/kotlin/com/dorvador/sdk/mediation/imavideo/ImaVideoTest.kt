/*
 * Tests IMA video and banner-video ads loaded through DorvaDorAdLoader. loadVideo registers one
 * VideoRecorder as the ads listener, and its two nested listeners as the video and common events
 * listeners, so load answers and playback events share one ordered list. Assertions reach into the
 * player through playerView, which searches the view tree for the media3 PlayerView, to read its
 * ad tag and media item. posted parses the analytics bodies the server received and filters them
 * by event type and placement. The last test checks the content video cached under the SDK
 * context's cache directory.
 */
package com.dorvador.sdk.mediation.imavideo

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.media3.ui.PlayerView
import com.dorvador.sdk.mediation.Ad
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdEventsListener
import com.dorvador.sdk.mediation.AdRequestConfiguration
import com.dorvador.sdk.mediation.DorvaDorAdLoader
import com.dorvador.sdk.mediation.MediationAdListener
import com.dorvador.sdk.mediation.MediationBannerVideoAd
import com.dorvador.sdk.mediation.MediationVideoAd
import com.dorvador.sdk.mediation.Sdk
import com.dorvador.sdk.mediation.VideoAdEventsListener
import com.dorvador.sdk.mediation.awaitMain
import com.dorvador.stubs.StandInServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** What a video or banner-video load reports, in order: its load answer and its listeners' events. */
private class VideoRecorder : MediationAdListener() {
    /**
     * The load callbacks and both nested listeners all append to this one list, so its order is
     * the order the callbacks arrived in.
     */
    val events = mutableListOf<String>()
    var ad: Ad? = null
    var error: AdError? = null
    /**
     * Keeps the error so loadVideo's wait can end, and records its code, for example "failure 3"
     * for no fill.
     */
    override fun onFailure(adError: AdError) { error = adError; events.add("failure ${adError.errorCode}") }
    override fun onVideoAdLoaded(ad: MediationVideoAd) { this.ad = ad; events.add("video") }
    override fun onBannerVideoAdLoaded(ad: MediationBannerVideoAd) { this.ad = ad; events.add("banner video") }

    /**
     * Registered as the video events listener, so video ad playback, impression, completion and
     * clicks are recorded here.
     */
    val videoEvents = object : VideoAdEventsListener() {
        override fun onAdPlayed() { events.add("played") }
        override fun onAdImpression() { events.add("impression") }
        override fun onAllAdCompleted() { events.add("completed") }
        override fun onAdClicked() { events.add("clicked") }
    }
    /** Banner video reports to the common listener. */
    val adEvents = object : AdEventsListener() {
        override fun onAdClicked() { events.add("clicked") }
        override fun onAdImpression() { events.add("impression") }
        // Only the word "revenue" is recorded; the amount, ad unit and network are dropped.
        override fun onAdRevenuePaid(revenue: Double, adUnitId: String, network: String) { events.add("revenue") }
    }
}

/** Loads [placement] from DorvaDor as a host that listens to video events does, with [context]. */
private fun loadVideo(placement: String, context: Context = RuntimeEnvironment.getApplication()): VideoRecorder {
    // The SDK is started before the load. The answer comes by callback, so loadVideo polls until
    // an ad or an error is set.
    Sdk.start()
    val recorder = VideoRecorder()
    DorvaDorAdLoader.builder()
        .withAdsListener(recorder)
        .withAdsEventsListener(recorder.adEvents)
        .withVideoAdEventsListener(recorder.videoEvents)
        .build()
        .loadAd(AdRequestConfiguration.builder(context, placement).build())
    awaitMain { recorder.ad != null || recorder.error != null }
    return recorder
}

/**
 * Searches depth first: it returns this view if it is a PlayerView, otherwise the first match
 * among its children in index order, otherwise null.
 */
private fun View.playerView(): PlayerView? = this as? PlayerView
    ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).playerView() } }

/** The events of [type] for [placement] posted to the stand-in analytics endpoint (each post is a JSON array). */
private fun posted(type: String, placement: String): List<JSONObject> = Sdk.server.events()
    .flatMap { body -> JSONArray(body).let { array -> (0 until array.length()).map(array::getJSONObject) } }
    .filter { it.getString("event_type") == type && it.getString("placement_id") == placement }

@RunWith(RobolectricTestRunner::class)
class ImaVideoTest {
    /**
     * Each test instance builds its own set-up host activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun aVideoAdPlaysItsAdTagOnceShownAndReportsToTheVideoListener() {
        val recorder = loadVideo("ima_video")
        val ad = recorder.ad as IMAVideoAd
        val parent = FrameLayout(activity).also { activity.setContentView(it) }
        // The ad is attached to a parent on screen before showAd, and the player is later found
        // under that parent.
        ad.attachTo(parent)
        ad.showAd(activity)
        awaitMain { "completed" in recorder.events }
        val playerView = parent.playerView()!!
        // Tapping the player's ad view group after completion gives the full order: video, played,
        // impression, completed, clicked.
        playerView.adViewGroup.performClick()
        awaitMain { "clicked" in recorder.events }
        assertEquals(listOf("video", "played", "impression", "completed", "clicked"), recorder.events)
        // The tag names the ad unit and slot, the first configured size and the durations.
        val tag = playerView.player!!.currentMediaItem!!.localConfiguration!!.adsConfiguration!!.adTagUri
        assertEquals("/1234/video/preroll", tag.getQueryParameter("iu"))
        // The three query values are joined with spaces, so the tag must hold sz=640x480,
        // min_ad_duration=5 and max_ad_duration=30.
        assertEquals("640x480 5 30", listOf("sz", "min_ad_duration", "max_ad_duration").joinToString(" ") { tag.getQueryParameter(it)!! })
        fun logged() = posted("VIDEO_EVENT", "ima_video")
        // Analytics posts arrive asynchronously, so the test polls until the set of
        // video_event_type values is exactly these five. It then checks that every such event has
        // ad_type VIDEO.
        awaitMain { logged().map { it.getJSONObject("ext").getString("video_event_type") }.toSet() ==
            setOf("LOADED", "STARTED", "COMPLETED", "ALL_ADS_COMPLETED", "CLICKED") }
        assertEquals(setOf("VIDEO"), logged().map { it.getString("ad_type") }.toSet())
    }

    @Test
    fun nofillInTheAdUnitOrTheSlotGetsImasEmptyAnswerForVideoAndBannerVideo() {
        // Two video placements, with no fill set in the slot or in the ad unit, and one
        // banner-video placement; each must answer only "failure 3".
        val adTypes = mapOf("ima_video_nofill_slot" to "VIDEO", "ima_video_nofill_unit" to "VIDEO", "ima_banner_video_nofill" to "BANNER_VIDEO")
        for ((placement, adType) in adTypes) {
            assertEquals(placement, listOf("failure 3"), loadVideo(placement).events)
            // IMA's answer (code 1009) is logged with the ad's type before the load gives up with no fill.
            fun answer() = posted("AD_RESPONSE", placement).firstOrNull { "1009" in it.getJSONObject("ext").optString("errorLog") }
            // The matching AD_RESPONSE event can be posted after the load has failed, so it is
            // polled. Its ad_type must then match the placement's type.
            awaitMain { answer() != null }
            assertEquals(placement, adType, answer()!!.getString("ad_type"))
        }
    }

    @Test
    fun aBannerVideoPlaysInItsViewAndPausesAndResumes() {
        val recorder = loadVideo("ima_banner_video")
        val ad = recorder.ad as MediationBannerVideoAd
        activity.setContentView(ad.view)
        // The in-feed player starts the ad as it loads, so the impression may come before the load's answer.
        assertEquals(setOf("banner video", "impression"), recorder.events.toSet())
        val player = ad.view!!.playerView()!!.player!!
        // pause and resume act on the same player found in the banner's view, switching
        // playWhenReady to false and then back to true.
        ad.pause()
        assertEquals(false, player.playWhenReady)
        ad.resume()
        assertEquals(true, player.playWhenReady)
    }

    @Test
    fun theContentVideoIsCachedAtStartAndTheBannerVideoPlaysTheCachedFile() {
        Sdk.start()
        // The SDK started in one test's application; the cache is in that application's cacheDir.
        val dir = File(Sdk.context.cacheDir, "dorvador_video_cache")
        // The cache is written in the background after start, so the test waits for the URL file.
        // That file holds the server origin plus /video.mp4, and content_video.mp4 holds
        // StandInServer.CONTENT_VIDEO.
        awaitMain { File(dir, "video_cache_url.txt").exists() }
        assertEquals(StandInServer.CONTENT_VIDEO, File(dir, "content_video.mp4").readText())
        assertEquals("${Sdk.server.origin()}/video.mp4", File(dir, "video_cache_url.txt").readText())
        // Loaded with Sdk.context, the application whose cacheDir holds the cache; the player's
        // media item URI is then the local file, not the server URL.
        val ad = loadVideo("ima_banner_video_cached", Sdk.context).ad as MediationBannerVideoAd
        val uri = ad.view!!.playerView()!!.player!!.currentMediaItem!!.localConfiguration!!.uri
        assertEquals(Uri.fromFile(File(dir, "content_video.mp4")), uri)
    }
}
