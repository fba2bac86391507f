/*
 * Loads and plays a VAST video ad through ExoPlayer with IMA client-side ad insertion, and reports
 * the outcome to the mediation layer. loadAd builds an ad tag URL, an ImaAdsLoader whose listeners
 * turn IMA events into load-callback and MediationVideoCallback calls, and a prepared but paused
 * ExoPlayer whose media item carries that tag. attachTo adds a full-size FrameLayout to a host
 * view, and showAd later puts the PlayerView inside it and starts playback. destroy releases the
 * loader, the player and the views that these calls keep in fields.
 */
package com.dorvador.sdk.mediation.imavideo

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.OptIn
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.ima.ImaAdsLoader
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.ads.AdsLoader
import androidx.media3.ui.PlayerView
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdLogger
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.EventType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationVideoAd
import com.dorvador.sdk.mediation.MediationVideoCallback
import com.dorvador.sdk.mediation.SDK
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory

/**
 * **IMAVideoAd**
 *
 * A VAST video ad implementation using the IMA SDK and ExoPlayer.
 * Compatible with VideoAd format interface.
 */
@OptIn(UnstableApi::class)
class IMAVideoAd(
    private val configuration: MediationAdConfiguration,
    internal val callback: MediationAdLoadCallback<MediationVideoAd, MediationCallback>
) : MediationVideoAd {
    override val adType: AdType = AdType.VIDEO
    override val sdk: SDK = SDK.IMA

    override val ttl: Long = configuration.ttl

    private var player: ExoPlayer? = null
    private var adPlayerView: PlayerView? = null
    private val TAG = "IMAVideoAd"
    private var adsLoader: ImaAdsLoader? = null
    private var context: Context = configuration.context
    private var adTagUri: Uri? = null
    private var adPlayerContainer: FrameLayout? = null
    private var containerPlaceholder: ViewGroup? = null

    /**
     * Set only on the first LOADED event, from the object that callback.onSuccess returns. If that
     * object is not a MediationVideoCallback it stays null, and every later ad event is dropped by
     * the safe calls below.
     */
    override var mediationCallback: MediationVideoCallback? = null

    /**
     * Puts the ad unit and slot into the iu path and takes width and height from the first adSize
     * entry, so 640 and 480 give sz=640x480. The duration bounds are passed through unchanged, and
     * the correlator parameter is left empty.
     */
    private fun buildAdTagUrl(): String {
        val adUnitId = configuration.adUnitId
        val adSlot = configuration.adSlot
        val adWidth = configuration.adSize?.firstOrNull()?.width
        val adHeight = configuration.adSize?.firstOrNull()?.height
        return "https://pubads.g.doubleclick.net/gampad/ads?iu=$adUnitId/$adSlot" +
                "&description_url=https%3A%2F%2Fadnetwork.example&tfcd=0&npa=0&sz=${adWidth}x${adHeight}&min_ad_duration=${configuration.minAdDuration}&max_ad_duration=${configuration.maxAdDuration}&gdfp_req=1&output=vast&env=vp&unviewed_position_start=1&impl=s&correlator="
    }

    /**
     * Must run before showAd, because it creates the container that showAd fills. Without it
     * adPlayerContainer stays null and the PlayerView is never added to any layout.
     */
    fun attachTo(parent: ViewGroup) {
        containerPlaceholder = parent
        val container = FrameLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        adPlayerContainer = container
        parent.addView(container)
    }

    override fun showAd(context: Context) {
        try {
            // Adds the PlayerView only when it exists and has no parent. A repeated showAd
            // therefore does not re-add a view that already has a parent, which Android rejects
            // with an exception.
            if (adPlayerView?.parent == null && adPlayerView != null) {
                adPlayerContainer?.apply {
                    removeAllViews()
                    addView(adPlayerView)
                }
            }

            adPlayerView?.visibility = View.VISIBLE
            // loadAd prepared the player with playWhenReady false, so turning it on here is what
            // starts the ad.
            player?.playWhenReady = true
            player?.play()
        } catch (e: Exception) {
            // Show failures use the load callback with code 1003.
            callback.onFailure(AdError(1003, "Failed to show ad: ${e.message}"))
        }
    }

    /**
     * Must run before showAd. Success is not known when this returns; it is reported later, from
     * IMA's LOADED event.
     */
    fun loadAd() {
        try {
            adTagUri = Uri.parse(buildAdTagUrl())
            adPlayerView = PlayerView(context)
            // Captured by the event listener so that onSuccess runs at most once per loadAd, even
            // if IMA sends LOADED again for a later ad.
            var loadReported = false

            adsLoader = ImaAdsLoader.Builder(context)
                .setAdErrorListener { adErrorEvent ->
                    val error = adErrorEvent.error
                    // IMA errors reach onFailure with IMA's own code and message, whether or not
                    // success was already reported.
                    callback.onFailure(AdError(error.errorCodeNumber, error.message))
                }
                .setAdEventListener { adEvent ->
                    AdLogger.logEvent(
                        requestId = configuration.reqId,
                        eventType = EventType.VIDEO_EVENT,
                        adType = AdType.VIDEO,
                        placement = configuration.placement.id,
                        adUnitId = configuration.adUnitId,
                        sdk = sdk,
                        params = mapOf("video_event_type" to adEvent.type.name)
                    )

                    // Each event is logged above before this mapping, so types without a case here
                    // are only logged.
                    when (adEvent.type) {
                        AdEvent.AdEventType.LOADED ->  {
                            if (!loadReported) {
                                loadReported = true
                                mediationCallback = callback.onSuccess(this) as? MediationVideoCallback
                            }
                        }
                        // One STARTED event is reported both as a start and as an impression.
                        AdEvent.AdEventType.STARTED -> {
                            mediationCallback?.onAdStarted()
                            mediationCallback?.onAdImpression()
                        }
                        AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED ->  {
                            mediationCallback?.onContentPauseRequested()
                        }
                        AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                            mediationCallback?.onContentResumeRequested()
                        }
                        AdEvent.AdEventType.CLICKED ->  {
                            mediationCallback?.onAdClicked()
                        }
                        AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                            mediationCallback?.onAllAdCompleted()
                        }
                        AdEvent.AdEventType.COMPLETED -> {
                            mediationCallback?.onAdCompleted()
                        }
                        AdEvent.AdEventType.PAUSED -> {
                            mediationCallback?.onAdPaused()
                        }
                        AdEvent.AdEventType.SKIPPABLE_STATE_CHANGED ->  {
                            mediationCallback?.onSkippableStateChanged()
                        }
                        AdEvent.AdEventType.SKIPPED -> {
                            mediationCallback?.onAdSkipped()
                        }
                        else -> {}
                    }
                }
                .setImaSdkSettings(ImaSdkFactory.getInstance().createImaSdkSettings())
                .build()

            val dataSourceFactory = DefaultDataSource.Factory(context)

            // Hands the IMA loader and the PlayerView to the media source factory, so that a media
            // item with an ads configuration gets its ads inserted locally. The view was created a
            // few lines above, so the !! cannot fail here.
            val mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory)
                .setLocalAdInsertionComponents(
                    AdsLoader.Provider { adsLoader },
                    adPlayerView!!
                )

            // Ads are inserted into this content stream; the fixed URL is used only when the
            // configuration gives none.
            val contentUrl = configuration.contentUrl ?: "https://media.example/system_-_697_720p.mp4"
            // Attaches the ad tag, parsed at the top of this method, as the item's ads
            // configuration.
            val mediaItem = MediaItem.Builder()
                .setUri(Uri.parse(contentUrl))
                .build()
                .buildUpon()
                .setAdsConfiguration(
                    MediaItem.AdsConfiguration.Builder(adTagUri!!)
                        .build()
                )
                .build()

            val audioAttributes = AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                .build()

            player = ExoPlayer.Builder(context)
                .setMediaSourceFactory(mediaSourceFactory)
                .setRenderersFactory(
                    DefaultRenderersFactory(context).setEnableDecoderFallback(true)
                )
                .build().apply {
                    // Passing true lets ExoPlayer handle audio focus for the ad.
                    setAudioAttributes(audioAttributes, true)
                    // ImaAdsLoader needs its player set before the player is prepared, so this
                    // call must stay ahead of prepare.
                    adsLoader?.setPlayer(this)
                    setMediaItem(mediaItem)
                    // Starts loading the content and the ad tag now, so LOADED can arrive while
                    // the ad is still hidden.
                    prepare()
                    playWhenReady = false

                    addListener(object : Player.Listener {
                        override fun onPlayerError(error: PlaybackException) {
                            // Playback errors that happen after the build use the same code, 1001,
                            // as exceptions thrown while building.
                            callback.onFailure(AdError(1001, "Error loading ad: ${error.message}"))
                        }
                    })
                }
            adPlayerView?.player = player
        } catch (e: Exception) {
            callback.onFailure(AdError(1001, "Error loading ad: ${e.message}"))
        }
    }

    /**
     * Releases the IMA loader before the player it is attached to, then unlinks the view and
     * removes the container from the host passed to attachTo. Showing the ad again would need
     * loadAd and attachTo to rebuild these objects.
     */
    override fun destroy() {
        adsLoader?.release()
        player?.release()
        adPlayerView?.player = null
        adPlayerView = null
        containerPlaceholder?.removeView(adPlayerContainer)
        adPlayerContainer?.removeAllViews()
        adPlayerContainer = null
    }
}
