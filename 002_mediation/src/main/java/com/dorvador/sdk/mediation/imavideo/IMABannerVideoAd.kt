/*
 * Shows a fixed-size banner that plays a content video in Media3 ExoPlayer with IMA ads inserted
 * into it. It reports load success, failure, impressions and clicks through the mediation
 * callbacks. loadAd builds the view tree: a container, a label bar, and a player area with overlay
 * buttons. setupAdsLoaderAndPlayer then attaches an ImaAdsLoader to the player, with the ad tag as
 * the media item's ads configuration. A main-thread scheduler polls the content position and
 * requests a fresh ad once playback has advanced far enough, while IMA events and player callbacks
 * flip shared flags that gate the scheduler and the ad overlay. destroy runs once, either on an
 * explicit call or when the container leaves the window.
 */
package com.dorvador.sdk.mediation.imavideo

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.ima.ImaAdsLoader
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdLogger
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.EventType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationBannerVideoAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory

/**
 * contentVideoUrl, when given, takes precedence over configuration.contentUrl and then the
 * built-in default. cacheVideo routes that URL through VideoContentCache.getCachedVideoUri instead
 * of parsing it directly.
 */
class IMABannerVideoAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationBannerVideoAd, MediationCallback>,
    private val contentVideoUrl: String? = null,
    private val cacheVideo: Boolean = false
) : MediationBannerVideoAd {

    private val TAG = "IMABannerVideoAd"
    private val context: Context = configuration.context
    /**
     * Last fallback for the content video when neither the constructor nor the configuration
     * supplies a URL.
     */
    private val defaultVideoUrl = "https://media.acme.example/acme_promotion.mp4"
    /**
     * Minimum advance of the content playback position, in milliseconds, between scheduled ad
     * requests. It is compared against lastAdRequestPosition, not wall-clock time, so paused
     * periods do not count.
     */
    private val AD_INTERVAL_MS: Long = 3000

    /**
     * Assigned from the value callback.onSuccess returns on the first LOADED event. It stays null
     * until then, so impressions and clicks before that point are not reported.
     */
    override var mediationCallback: MediationCallback? = null

    // UI Components
    private var brandingContainer: FrameLayout? = null
    private var customPlayerView: PlayerView? = null
    private var playPauseButton: ImageButton? = null
    private var muteButton: ImageButton? = null
    private val hideHandler = Handler(Looper.getMainLooper())
    /**
     * Pending auto-hide task for the buttons, kept so showControls can cancel it before posting a
     * new one.
     */
    private var hideControlsRunnable: Runnable? = null

    // State
    private var player: ExoPlayer? = null
    private var adsLoader: ImaAdsLoader? = null
    /**
     * True only between STARTED or RESUMED and the next pause or reset. The overlay hierarchy
     * listener uses it to decide whether newly added overlay views survive.
     */
    private var isAdPlaying = false
    /**
     * Stays true for the whole break, including ad pauses, and stops the scheduler from requesting
     * another ad mid-break.
     */
    private var isAdBreakActive = false
    /**
     * Set on STATE_ENDED. Once true, the scheduler is stopped and resumeContentAfterAd no longer
     * restarts playback.
     */
    private var isVideoEnded = false
    /**
     * Separates errors after an ad has played, where content just resumes, from errors before any
     * ad ran.
     */
    private var hasAdStartedOnce = false
    /**
     * Set by requestNewAd and cleared on LOADED, on ad errors and whenever content resumes, so the
     * scheduler never issues a second request while one is outstanding.
     */
    private var isAdRequestInProgress = false
    /**
     * Prevents a second onSuccess and decides whether a later error still counts as a load
     * failure.
     */
    private var hasReportedLoadSuccess = false
    /**
     * Makes destroy idempotent, since it is reachable from the detach listener, both error paths
     * and the host.
     */
    private var isDestroyed = false

    // Ad Scheduler
    private var adSchedulerHandler: Handler? = null
    private var adSchedulerRunnable: Runnable? = null
    /**
     * Content position in ms at the last scheduled request. Starting at 0 means the first
     * scheduled request waits until content reaches AD_INTERVAL_MS.
     */
    private var lastAdRequestPosition = 0L

    /**
     * Tears the ad down as soon as the container is detached from its window, so a host that
     * removes the view intending to re-add it later ends up with a destroyed ad.
     */
    private val attachStateListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {}
        override fun onViewDetachedFromWindow(v: View) {
            if (!isDestroyed) destroy()
        }
    }

    override val adType: AdType get() = AdType.BANNER_VIDEO
    override val sdk: SDK get() = SDK.IMA
    override val ttl: Long get() = configuration.ttl
    override val eCPM: Double? get() = configuration.eCPM

    /**
     * Exceptions thrown while building the views or the player become a load failure here.
     * Asynchronous failures arrive later through the IMA error listener and the player listener
     * instead.
     */
    fun loadAd() {
        try {
            val adTagUri = Uri.parse(buildAdTagUrl())

            // Container
            brandingContainer = createBrandingContainer()

            // Wrapper Layout
            val wrapperLayout = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            }

            // Top Bar
            wrapperLayout.addView(createBrandingBar())

            // Video Player
            wrapperLayout.addView(createCustomPlayerView())

            brandingContainer?.addView(wrapperLayout)

            // Must run after createCustomPlayerView, because the ad insertion setup dereferences
            // customPlayerView with !!.
            setupAdsLoaderAndPlayer(adTagUri)

        } catch (e: Exception) {
            callback.onFailure(AdError(1004, "Failed to load in-banner video ad: " + e.message))
        }
    }

    override val view: View? get() = brandingContainer

    private fun createBrandingContainer(): FrameLayout {
        return FrameLayout(context).apply {
            // Only the first adSize entry is used, and a null or empty list falls back to 300 by
            // 250 dp. For example, at density 2.0 that becomes 600 by 500 px.
            val widthDp = configuration.adSize?.firstOrNull()?.width ?: 300
            val heightDp = configuration.adSize?.firstOrNull()?.height ?: 250
            layoutParams = FrameLayout.LayoutParams(
                dpToPx(context, widthDp),
                dpToPx(context, heightDp)
            ).apply { gravity = Gravity.CENTER }
            setBackgroundColor(Color.BLACK)
            addOnAttachStateChangeListener(attachStateListener)
        }
    }

    private fun createBrandingBar(): LinearLayout {
        return LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            setPadding(8, 8, 8, 8)
            setBackgroundColor(Color.parseColor("#88000000"))

            addView(TextView(context).apply {
                text = "Advertisement"
                setTextColor(Color.parseColor("#88FFFFFF"))
                textSize = 12f
            })

            // Zero width with weight 1 makes the spacer absorb all leftover width, pushing the
            // second label to the right edge.
            val spacer = Space(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    0, 0, 1f
                )
            }
            addView(spacer)

            addView(TextView(context).apply {
                text = "Powered by ACME"
                setTextColor(Color.parseColor("#88FFFFFF"))
                textSize = 12f
            })
        }
    }

    /**
     * Zero height with weight 1 lets this frame take whatever vertical space the label bar leaves
     * in the wrapper.
     */
    private fun createCustomPlayerView(): FrameLayout {
        val container = FrameLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                1f
            )
        }

        customPlayerView = PlayerView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Built-in controls are off; the play/pause and mute buttons below replace them and
            // appear on tap.
            useController = false
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT

            setOnClickListener { showControls() }

            // Any view added to the ad overlay while no ad is playing is removed and the overlay
            // is hidden. The removal is posted so it runs after the current add completes rather
            // than inside the hierarchy callback.
            overlayFrameLayout?.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                override fun onChildViewAdded(parent: View?, child: View?) {
                    // Hide overlay unless ad is playing
                    if (!isAdPlaying) {
                        parent?.post {
                            (parent as? ViewGroup)?.removeView(child)
                            parent.visibility = View.GONE
                        }
                    }
                }

                override fun onChildViewRemoved(parent: View?, child: View?) {}
            })
        }

        playPauseButton = ImageButton(context).apply {
            setImageResource(android.R.drawable.ic_media_pause)
            setBackgroundColor(Color.TRANSPARENT)
            layoutParams = FrameLayout.LayoutParams(
                dpToPx(context, 48),
                dpToPx(context, 48)
            ).apply { gravity = Gravity.CENTER }
            visibility = View.GONE
            setOnClickListener {
                player?.let {
                    if (it.isPlaying) it.pause() else it.play()
                }
                showControls()
            }
        }

        muteButton = ImageButton(context).apply {
            setImageResource(android.R.drawable.ic_lock_silent_mode_off)
            setBackgroundColor(Color.TRANSPARENT)
            layoutParams = FrameLayout.LayoutParams(
                dpToPx(context, 32),
                dpToPx(context, 32)
            ).apply {
                gravity = Gravity.BOTTOM or Gravity.START
                setMargins(dpToPx(context, 8), 0, 0, dpToPx(context, 8))
            }
            visibility = View.GONE
            setOnClickListener {
                player?.let {
                    // Toggles between silence and full volume; any level above zero counts as
                    // unmuted.
                    if (it.volume > 0) {
                        it.volume = 0f
                        setImageResource(android.R.drawable.ic_lock_silent_mode)
                    } else {
                        it.volume = 1f
                        setImageResource(android.R.drawable.ic_lock_silent_mode_off)
                    }
                }
                showControls()
            }
        }

        container.addView(customPlayerView)
        container.addView(playPauseButton)
        container.addView(muteButton)

        return container
    }

    /**
     * Each call restarts the three-second auto-hide timer. The fade-in runs only when the buttons
     * are hidden, so repeated taps do not replay it.
     */
    private fun showControls() {
        hideControlsRunnable?.let { hideHandler.removeCallbacks(it) }

        if (playPauseButton?.visibility != View.VISIBLE) {
            val fadeIn = AlphaAnimation(0f, 1f).apply { duration = 200 }
            playPauseButton?.run { visibility = View.VISIBLE; startAnimation(fadeIn) }
            muteButton?.run { visibility = View.VISIBLE; startAnimation(fadeIn) }
        }

        hideControlsRunnable = Runnable { hideControls() }
        hideHandler.postDelayed(hideControlsRunnable!!, 3000)
    }

    /**
     * Checking only the play/pause button is enough, because both buttons are always shown and
     * hidden together.
     */
    private fun hideControls() {
        if (playPauseButton?.visibility == View.VISIBLE) {
            val fadeOut = AlphaAnimation(1f, 0f).apply { duration = 200 }
            playPauseButton?.run { startAnimation(fadeOut); visibility = View.GONE }
            muteButton?.run { startAnimation(fadeOut); visibility = View.GONE }
        }
    }

    private fun setupAdsLoaderAndPlayer(adTagUri: Uri) {
        // Errors split three ways. After any ad has started, content simply resumes. Before that,
        // the overlay is cleared, and if success was never reported the ad is destroyed and the
        // IMA error code and message go to onFailure. If success was reported but no ad started
        // yet, only the overlay is cleared.
        adsLoader = ImaAdsLoader.Builder(context)
            .setAdErrorListener { adErrorEvent ->
                isAdRequestInProgress = false
                if (hasAdStartedOnce) {
                    resumeContentAfterAd()
                } else {
                    hideAdOverlay()
                    if (!hasReportedLoadSuccess) {
                        destroy()
                        callback.onFailure(
                            AdError(
                                adErrorEvent.error.errorCodeNumber,
                                adErrorEvent.error.message
                            )
                        )
                    }
                }
            }
            .setAdEventListener { adEvent -> handleAdEvent(adEvent) }
            .setImaSdkSettings(ImaSdkFactory.getInstance().createImaSdkSettings())
            .build()

        // Handle optional caching
        val mediaUri = if (cacheVideo) {
            // Same URL precedence as in requestNewAd: constructor value, then configuration, then
            // the default.
            VideoContentCache.getCachedVideoUri(
                context,
                contentVideoUrl ?: configuration.contentUrl ?: defaultVideoUrl
            )
        } else {
            Uri.parse(contentVideoUrl ?: configuration.contentUrl ?: defaultVideoUrl)
        }

        val mediaItem = MediaItem.Builder()
            .setUri(mediaUri)
            .setAdsConfiguration(
                MediaItem.AdsConfiguration.Builder(adTagUri).build()
            )
            .build()

        // The lambda hands the current adsLoader to the media source, and customPlayerView
        // provides the views the ad UI is drawn into.
        val mediaSourceFactory = DefaultMediaSourceFactory(DefaultDataSource.Factory(context))
            .setLocalAdInsertionComponents({ adsLoader }, customPlayerView!!)

        player = ExoPlayer.Builder(context).setMediaSourceFactory(mediaSourceFactory).build().apply {
            setMediaItem(mediaItem)
            // playWhenReady starts playback as soon as preparation finishes, so no explicit play
            // call follows.
            playWhenReady = true
            prepare()
            addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(state: Int) {
                    if (state == Player.STATE_ENDED) {
                        isVideoEnded = true
                        stopAdScheduler()
                    }
                }

                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    playPauseButton?.setImageResource(
                        if (isPlaying) android.R.drawable.ic_media_pause
                        else android.R.drawable.ic_media_play
                    )
                }

                // A playback error before the first LOADED is a load failure, and destroy runs
                // before onFailure so resources are already freed when the host hears of it. After
                // success, an error is handled like the end of an ad and content resumes.
                override fun onPlayerError(error: PlaybackException) {
                    if (!hasReportedLoadSuccess) {
                        destroy()
                        callback.onFailure(AdError(1005, "IMA banner video failed: ${error.message}"))
                        return
                    }
                    resumeContentAfterAd()
                }
            })
        }

        customPlayerView?.player = player
        // The loader must know the player it serves; requestNewAd repeats this after swapping the
        // media source.
        adsLoader?.setPlayer(player)

        // Scheduling starts right away, without waiting for the initial ad request to return.
        startAdScheduler()
    }

    private fun handleAdEvent(adEvent: AdEvent) {
        // Every IMA event is logged by type name before handling, including types that are
        // otherwise ignored.
        AdLogger.logEvent(
            requestId = configuration.reqId,
            eventType = EventType.VIDEO_EVENT,
            adType = AdType.BANNER_VIDEO,
            placement = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdk = sdk,
            params = mapOf("video_event_type" to adEvent.type.name)
        )

        when (adEvent.type) {
            AdEvent.AdEventType.LOADED -> {
                // Only the first LOADED reports success; LOADED events from later scheduled
                // requests just clear the in-progress flag.
                if (!hasReportedLoadSuccess) {
                    hasReportedLoadSuccess = true
                    mediationCallback = callback.onSuccess(this)
                }
                isAdRequestInProgress = false
            }

            AdEvent.AdEventType.STARTED -> {
                isAdPlaying = true
                isAdBreakActive = true
                hasAdStartedOnce = true
                showAdOverlay()
                // Reported on every ad start, so each scheduled ad that plays yields its own
                // impression.
                mediationCallback?.onAdImpression()
            }


            AdEvent.AdEventType.CLICKED -> mediationCallback?.onAdClicked()
            AdEvent.AdEventType.PAUSED -> isAdPlaying = false
            AdEvent.AdEventType.RESUMED -> isAdPlaying = true
            // Completion, skip, break end, all-ads-completed and content-resume requests all reach
            // the same reset, so it can run several times per break.
            AdEvent.AdEventType.COMPLETED,
            AdEvent.AdEventType.SKIPPED,
            AdEvent.AdEventType.AD_BREAK_ENDED -> resumeContentAfterAd()

            AdEvent.AdEventType.ALL_ADS_COMPLETED,
            AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> resumeContentAfterAd()

            AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED,
            AdEvent.AdEventType.TAPPED,
            AdEvent.AdEventType.AD_BREAK_STARTED,
            AdEvent.AdEventType.SKIPPABLE_STATE_CHANGED,
            AdEvent.AdEventType.AD_PROGRESS -> {
            }

            else -> {
            }
        }
    }

    /**
     * Clears every ad flag and the overlay, then restarts content unless it has already ended.
     */
    private fun resumeContentAfterAd() {
        isAdRequestInProgress = false
        isAdPlaying = false
        isAdBreakActive = false
        hideAdOverlay()

        if (!isVideoEnded) {
            player?.playWhenReady = true
        }
    }

    // Ad Schedule Logic
    private fun startAdScheduler() {
        if (adSchedulerHandler == null) {
            adSchedulerHandler = Handler(Looper.getMainLooper())
        }
        // Polls every 500 ms on the main looper and reposts itself unconditionally; only
        // stopAdScheduler ends it. Example: with lastAdRequestPosition 0, content at 3200 ms and
        // nothing pending, 3200 ≥ 3000, so a request fires and 3200 is stored. The next tick near
        // 3700 gives a difference of 500, so it waits.
        adSchedulerRunnable = object : Runnable {
            override fun run() {
                val currentPosition = player?.currentPosition ?: 0L
                val timeSinceLastAd = currentPosition - lastAdRequestPosition

                if (!isVideoEnded && !isAdBreakActive && !isAdRequestInProgress && timeSinceLastAd >= AD_INTERVAL_MS) {
                    lastAdRequestPosition = currentPosition
                    requestNewAd()
                }

                // Keep scheduler running
                adSchedulerHandler?.postDelayed(this, 500)
            }
        }
        adSchedulerHandler?.postDelayed(adSchedulerRunnable!!, 500)
    }


    /**
     * The null token clears the pending poll. Nulling the handler also stops a tick that is
     * already running from reposting, since it posts through adSchedulerHandler?.
     */
    private fun stopAdScheduler() {
        adSchedulerHandler?.removeCallbacksAndMessages(null)
        adSchedulerHandler = null
        adSchedulerRunnable = null
    }


    /**
     * Rebuilds the media item with a fresh ad tag and the same content, then restores the content
     * position. If player is null it returns before setting the in-progress flag.
     */
    private fun requestNewAd() {
        val currentPosition = player?.currentPosition ?: return
        isAdRequestInProgress = true

        // Pause content before requesting the next ad
        if (hasAdStartedOnce) {
            // Content is paused only once an ad has already played; before that it keeps running
            // while the request is built.
            player?.pause()
        }

        // The appended time fills the trailing correlator parameter, giving each scheduled request
        // a distinct value.
        val uri = Uri.parse(buildAdTagUrl() + System.currentTimeMillis())

        val mediaUri = if (cacheVideo) {
            VideoContentCache.getCachedVideoUri(
                context,
                contentVideoUrl ?: configuration.contentUrl ?: defaultVideoUrl
            )
        } else {
            Uri.parse(contentVideoUrl ?: configuration.contentUrl ?: defaultVideoUrl)
        }

        val mediaItem = MediaItem.Builder()
            .setUri(mediaUri)
            .setAdsConfiguration(
                MediaItem.AdsConfiguration.Builder(uri).build()
            )
            .build()

        val mediaSourceFactory = DefaultMediaSourceFactory(DefaultDataSource.Factory(context))
            .setLocalAdInsertionComponents({ adsLoader }, customPlayerView!!)

        player?.run {
            setMediaSource(mediaSourceFactory.createMediaSource(mediaItem))
            playWhenReady = true
            prepare()
            // Seeking after prepare returns content to the position captured before the source was
            // replaced.
            seekTo(currentPosition)
        }

        adsLoader?.setPlayer(player)
    }

    /**
     * Removing children as well as hiding the overlay clears any ad UI left behind after a break.
     */
    private fun hideAdOverlay() {
        customPlayerView?.overlayFrameLayout?.run {
            removeAllViews()
            visibility = View.GONE
        }
    }

    private fun showAdOverlay() {
        customPlayerView?.overlayFrameLayout?.visibility = View.VISIBLE
    }

    /**
     * Ad unit, slot and duration bounds come from the configuration. The string ends with an open
     * correlator parameter that requestNewAd fills with a timestamp.
     */
    private fun buildAdTagUrl(): String =
        "https://pubads.g.doubleclick.net/gampad/ads?" +
                "iu=${configuration.adUnitId}/${configuration.adSlot}" +
                "&description_url=https%3A%2F%2Facme.example" +
                "&tfcd=0&npa=0&sz=640x480" +
                "&min_ad_duration=${configuration.minAdDuration}" +
                "&max_ad_duration=${configuration.maxAdDuration}" +
                "&ad_type=video" +
                "&gdfp_req=1&output=vast&env=vp&unviewed_position_start=1&impl=s" +
                "&correlator="

    /**
     * Truncates toward zero: 250 dp at density 2.625 is 656.25, giving 656 px.
     */
    private fun dpToPx(context: Context, dp: Int): Int =
        (dp * context.resources.displayMetrics.density).toInt()

    /**
     * Passes straight to the player and does nothing once destroy has nulled it.
     */
    override fun pause() {
        player?.pause()
    }

    override fun resume() {
        player?.play()
    }

    /**
     * Removing the detach listener stops later detaches of the container from calling back here.
     * The scheduler is stopped before the loader and player are released, so no further polls run
     * during teardown.
     */
    override fun destroy() {
        if (isDestroyed) return
        isDestroyed = true

        brandingContainer?.removeOnAttachStateChangeListener(attachStateListener)
        stopAdScheduler()
        adsLoader?.release()
        adsLoader = null
        player?.release()
        player = null

        customPlayerView?.player = null
        customPlayerView?.overlayFrameLayout?.setOnHierarchyChangeListener(null)
        hideAdOverlay()

        hideControlsRunnable?.let { hideHandler.removeCallbacks(it) }

        // Dropping the view references releases the view tree, and view returns null from here on.
        brandingContainer = null
        customPlayerView = null
        playPauseButton = null
        muteButton = null
    }
}
