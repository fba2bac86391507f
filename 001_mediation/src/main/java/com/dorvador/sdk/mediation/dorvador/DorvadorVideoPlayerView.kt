/*
 * Plays a VAST ad inside a FrameLayout through ExoPlayer and the IMA ads loader, and reports
 * start, completion, clicks and errors to one Listener. setVideoSource wraps the VAST XML in a
 * data URI and uses it as the ads configuration of a media item. That item's content is a short
 * generated silent WAV, so the IMA loader drives playback. Completion can come from IMA COMPLETED
 * or SKIPPED events or from the player reaching STATE_ENDED, and the videoStarted and
 * videoCompleted flags make each callback fire at most once per source. Detaching the view
 * releases the player and the loader, which are created only once.
 */
package com.dorvador.sdk.mediation.dorvador

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.util.Base64
import android.widget.FrameLayout
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.Util
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.ima.ImaAdsLoader
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.StandardCharsets

internal class DorvadorVideoPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * onVideoCompleted fires only after onVideoStart for the same source, and onError can come
     * from empty input, IMA or the player.
     */
    interface Listener {
        fun onVideoStart()
        fun onVideoCompleted()
        fun onError(throwable: Throwable)
        fun onAdClicked()
    }

    private val playerView: PlayerView = PlayerView(context)
    private val exoPlayer: ExoPlayer = ExoPlayer.Builder(context).build()
    private val adsLoader: ImaAdsLoader = ImaAdsLoader.Builder(context)
        .setAdEventListener { onAdEvent(it) }
        .setAdErrorListener { onAdError(it) }
        .build()
    /**
     * Hands the shared adsLoader to every ads media item and uses playerView as the surface for
     * the ad's own UI.
     */
    private val mediaSourceFactory: DefaultMediaSourceFactory = DefaultMediaSourceFactory(
        DefaultDataSource.Factory(context)
    )
        .setAdsLoaderProvider { adsLoader }
        .setAdViewProvider(playerView)
    /**
     * Built once at construction and reused for every source.
     */
    private val silenceUri: Uri = createSilentWavUri()

    private val playerListener = PlayerListener()
    private var listener: Listener? = null
    private var videoStarted = false
    private var videoCompleted = false
    /**
     * Kept so setVideoSource can apply the chosen volume again after swapping media.
     */
    private var mutedOnStart = false

    init {
        setBackgroundColor(android.graphics.Color.BLACK)
        isClickable = true
        isFocusable = true
        playerView.apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            useController = false
            controllerAutoShow = false
            setKeepContentOnPlayerReset(true)
            setShutterBackgroundColor(android.graphics.Color.TRANSPARENT)
        }
        addView(playerView)

        exoPlayer.repeatMode = Player.REPEAT_MODE_OFF
        // Playback begins as soon as prepare completes, with no separate play call.
        exoPlayer.playWhenReady = true
        exoPlayer.addListener(playerListener)

        playerView.player = exoPlayer
        // The loader must be bound to the same player that plays the ads media source.
        adsLoader.setPlayer(exoPlayer)
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setVideoSource(vastXml: String) {
        val trimmed = vastXml.trim()
        // Blank input reports an error and leaves the current media and flags untouched.
        if (trimmed.isEmpty()) {
            this.listener?.onError(IllegalArgumentException("Empty VAST response"))
            return
        }

        // Reset so a new source can report start and completion again.
        videoStarted = false
        videoCompleted = false

        val vastDataUri = Util.getDataUriForString("application/xml", trimmed)
        val mediaItem = MediaItem.Builder()
            .setUri(silenceUri)
            .setMimeType("audio/wav")
            .setAdsConfiguration(
                MediaItem.AdsConfiguration.Builder(vastDataUri)
                    .build()
            )
            .build()

        exoPlayer.setMediaSource(mediaSourceFactory.createMediaSource(mediaItem))
        // The volume is set again after the media swap, so a mute chosen earlier still holds.
        exoPlayer.volume = if (mutedOnStart) 0f else 1f
        exoPlayer.prepare()
    }

    fun setMutedOnStart(muted: Boolean) {
        mutedOnStart = muted
        exoPlayer.volume = if (muted) 0f else 1f
    }

    private fun onAdEvent(event: AdEvent) {
        when (event.type) {
            AdEvent.AdEventType.STARTED -> {
                if (!videoStarted) {
                    videoStarted = true
                    videoCompleted = false
                    listener?.onVideoStart()
                }
            }
            // A skip counts as completion, and the guard stops a repeat if STATE_ENDED follows.
            AdEvent.AdEventType.COMPLETED,
            AdEvent.AdEventType.SKIPPED,
            -> {
                if (videoStarted && !videoCompleted) {
                    videoCompleted = true
                    listener?.onVideoCompleted()
                }
            }
            AdEvent.AdEventType.CLICKED -> listener?.onAdClicked()
            else -> Unit
        }
    }

    /**
     * Unbinds before releasing, and this view cannot play again afterwards.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        adsLoader.setPlayer(null)
        playerView.player = null
        exoPlayer.removeListener(playerListener)
        exoPlayer.release()
        adsLoader.release()
    }

    private fun onAdError(errorEvent: AdErrorEvent) {
        listener?.onError(IllegalStateException("IMA error: ${errorEvent.error.message}"))
    }

    // Builds a silent mono 16-bit PCM WAV as a data URI to serve as the content behind the ad.
    private fun createSilentWavUri(): Uri {
        val durationMs = 750
        val sampleRate = 44_100
        val channels = 1
        val bitsPerSample = 16
        // 750 * 44100 / 1000 = 33075 samples, times 1 channel times 2 bytes gives 66150 bytes.
        val pcmSize = durationMs * sampleRate / 1000 * channels * (bitsPerSample / 8)

        // A 44-byte canonical WAV header precedes the samples, so the total is 66194 bytes.
        val totalSize = 44 + pcmSize
        val buffer = ByteBuffer.allocate(totalSize).order(ByteOrder.LITTLE_ENDIAN)

        buffer.put("RIFF".toByteArray(StandardCharsets.US_ASCII))
        // The RIFF size excludes the first 8 bytes: 36 + 66150 = 66186.
        buffer.putInt(36 + pcmSize)
        buffer.put("WAVE".toByteArray(StandardCharsets.US_ASCII))
        buffer.put("fmt ".toByteArray(StandardCharsets.US_ASCII))
        // The fmt chunk is 16 bytes long, and format code 1 means uncompressed PCM.
        buffer.putInt(16)
        buffer.putShort(1)
        buffer.putShort(channels.toShort())
        buffer.putInt(sampleRate)
        // Byte rate is 44100 * 1 * 2 = 88200, and block align is 2.
        buffer.putInt(sampleRate * channels * (bitsPerSample / 8))
        buffer.putShort((channels * (bitsPerSample / 8)).toShort())
        buffer.putShort(bitsPerSample.toShort())
        buffer.put("data".toByteArray(StandardCharsets.US_ASCII))
        buffer.putInt(pcmSize)
        // Zero-valued 16-bit signed samples are silence.
        buffer.put(ByteArray(pcmSize))

        // NO_WRAP keeps line breaks out of the data URI.
        val base64 = Base64.encodeToString(buffer.array(), Base64.NO_WRAP)
        return Uri.parse("data:audio/wav;base64,$base64")
    }

    private inner class PlayerListener : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            // A fallback for when the content ends without an IMA completion event, under the same
            // once-only guard.
            if (playbackState == Player.STATE_ENDED && videoStarted && !videoCompleted) {
                videoCompleted = true
                listener?.onVideoCompleted()
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            listener?.onError(error)
        }
    }
}
