/*
 * Plays a VAST ad response in a black frame, using ExoPlayer with the IMA ads loader. The ad is
 * attached to a short silent audio clip built once in init. Playback and IMA events go through
 * notifyVideoStarted and notifyVideoCompleted, whose two flags make sure the listener hears
 * completion once and only after a start. Callers set the listener and mute state, then call
 * setVideoSource, which resets the flags and prepares the player. Playback begins on its own;
 * release detaches and frees the loader and player, and nothing re-creates them afterward.
 */
package com.dorvador.sdk.mediation.dorvador

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.util.Base64
import android.widget.FrameLayout
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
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
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * onVideoCompleted follows at most one onVideoStart per source, but onVideoError has no guard
     * and can arrive several times.
     */
    interface Listener {
        fun onVideoStart()
        fun onVideoCompleted()
        fun onVideoError(error: Throwable)
        fun onAdClicked()
    }

    private val playerView: PlayerView
    private val exoPlayer: ExoPlayer
    private val adsLoader: ImaAdsLoader
    private val mediaSourceFactory: DefaultMediaSourceFactory
    /**
     * Built once and reused as the content item by every call to setVideoSource.
     */
    private val silentContentUri: Uri

    private var listener: Listener? = null
    private var hasSignaledStart = false
    private var hasReportedCompletion = false
    /**
     * Remembered so setVideoSource can apply the volume again to each new source.
     */
    private var startMuted = false

    /**
     * STATE_ENDED can come after IMA has already reported COMPLETED; the flags in
     * notifyVideoCompleted reduce both to a single callback.
     */
    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            if (playbackState == Player.STATE_ENDED) {
                notifyVideoCompleted()
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            dispatchVideoError(error)
        }
    }

    init {
        setBackgroundColor(Color.BLACK)
        isClickable = true
        isFocusable = true

        silentContentUri = buildSilentAudioDataUri()
        playerView = PlayerView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
            // No on-screen controls, so playback is driven only by the player itself and by start
            // and pause.
            useController = false
            controllerAutoShow = false
            setKeepContentOnPlayerReset(true)
            setShutterBackgroundColor(Color.TRANSPARENT)
        }
        addView(playerView)

        exoPlayer = ExoPlayer.Builder(context).build().apply {
            repeatMode = Player.REPEAT_MODE_OFF
            // With playWhenReady on, prepare in setVideoSource is enough to begin playback without
            // calling start.
            playWhenReady = true
            addListener(playerListener)
        }
        playerView.player = exoPlayer

        val adEventListener = AdEvent.AdEventListener { adEvent ->
            when (adEvent.type) {
                AdEvent.AdEventType.STARTED -> notifyVideoStarted()
                // A skipped ad counts as completed for the listener.
                AdEvent.AdEventType.COMPLETED, AdEvent.AdEventType.SKIPPED -> notifyVideoCompleted()
                AdEvent.AdEventType.CLICKED -> listener?.onAdClicked()
                else -> Unit
            }
        }

        val adErrorListener = AdErrorEvent.AdErrorListener { adErrorEvent ->
            dispatchVideoError(IllegalStateException("IMA error: ${adErrorEvent.error.message}"))
        }

        adsLoader = ImaAdsLoader.Builder(context)
            .setAdEventListener(adEventListener)
            .setAdErrorListener(adErrorListener)
            .build()

        // Routes each media item's ads configuration to the one shared adsLoader, and has IMA draw
        // its ad UI inside playerView.
        mediaSourceFactory = DefaultMediaSourceFactory(DefaultDataSource.Factory(context))
            .setAdsLoaderProvider { adsLoader }
            .setAdViewProvider(playerView)

        // The loader must be bound to the player before a source with ads is prepared; release
        // unbinds it first.
        adsLoader.setPlayer(exoPlayer)
    }

    private fun notifyVideoStarted() {
        // A repeated STARTED event for the same source is ignored here.
        if (hasSignaledStart) return
        hasSignaledStart = true
        // Clearing this lets the new start be followed by its own completion.
        hasReportedCompletion = false
        listener?.onVideoStart()
    }

    private fun notifyVideoCompleted() {
        // If the content ends before any STARTED event, for example after an ad error, no
        // completion is reported.
        if (!hasSignaledStart || hasReportedCompletion) return
        hasReportedCompletion = true
        listener?.onVideoCompleted()
    }

    private fun dispatchVideoError(error: Throwable) {
        listener?.onVideoError(error)
    }

    // Silent 16-bit mono PCM WAV used as placeholder content under the ad.
    private fun buildSilentAudioDataUri(durationMs: Int = 750): Uri {
        val sampleRate = 44_100
        val channelCount = 1
        val bitsPerSample = 16
        // With the default 750 ms: byteRate = 44100 × 1 × 2 = 88200.
        val byteRate = sampleRate * channelCount * (bitsPerSample / 8)
        // 44100 × 750 / 1000 = 33075 samples, so dataSize is 66150 bytes and the buffer holds 44 +
        // 66150 = 66194 bytes.
        val numSamples = sampleRate * durationMs / 1_000
        val dataSize = numSamples * channelCount * (bitsPerSample / 8)
        val buffer = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN)
        // Standard 44-byte RIFF/WAVE header; the size written next is the file length minus 8,
        // here 66186.
        buffer.put("RIFF".toByteArray(StandardCharsets.US_ASCII))
        buffer.putInt(36 + dataSize)
        buffer.put("WAVE".toByteArray(StandardCharsets.US_ASCII))
        buffer.put("fmt ".toByteArray(StandardCharsets.US_ASCII))
        buffer.putInt(16)
        buffer.putShort(1)
        buffer.putShort(channelCount.toShort())
        buffer.putInt(sampleRate)
        buffer.putInt(byteRate)
        buffer.putShort((channelCount * (bitsPerSample / 8)).toShort())
        buffer.putShort(bitsPerSample.toShort())
        buffer.put("data".toByteArray(StandardCharsets.US_ASCII))
        buffer.putInt(dataSize)
        // All-zero 16-bit samples are silence.
        buffer.put(ByteArray(dataSize))

        // NO_WRAP keeps the Base64 text on one line, so it can be put into the data URI.
        val base64 = Base64.encodeToString(buffer.array(), Base64.NO_WRAP)
        return Uri.parse("data:audio/wav;base64,$base64")
    }

    fun setVideoSource(vastXml: String) {
        val trimmed = vastXml.trim()
        // Whitespace-only input is reported as an error, and the player keeps its current source.
        if (trimmed.isEmpty()) {
            dispatchVideoError(IllegalArgumentException("Empty VAST response"))
            return
        }

        hasSignaledStart = false
        hasReportedCompletion = false

        // The VAST XML is passed inline as a data URI, so IMA reads the response without fetching
        // a tag URL.
        val adsResponseUri = Util.getDataUriForString("application/xml", trimmed)
        val adsConfiguration = MediaItem.AdsConfiguration.Builder(adsResponseUri).build()
        val mediaItem = MediaItem.Builder()
            .setUri(silentContentUri)
            .setMimeType(MimeTypes.AUDIO_WAV)
            .setAdsConfiguration(adsConfiguration)
            .build()

        val mediaSource = mediaSourceFactory.createMediaSource(mediaItem)
        exoPlayer.setMediaSource(mediaSource)
        // The mute choice is applied before prepare, so the first frames already play at that
        // volume.
        exoPlayer.volume = if (startMuted) 0f else 1f
        exoPlayer.prepare()
    }

    /**
     * Takes effect right away and also for every later setVideoSource.
     */
    fun setMutedOnStart(muted: Boolean) {
        this.startMuted = muted
        exoPlayer.volume = if (muted) 0f else 1f
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * Goes through playerView.player, which release sets to null, so start and pause do nothing
     * after release.
     */
    fun start() {
        playerView.player?.play()
    }

    fun pause() {
        playerView.player?.pause()
    }

    fun release() {
        // The loader is unbound and released before the player it depends on.
        adsLoader.setPlayer(null)
        adsLoader.release()
        exoPlayer.removeListener(playerListener)
        exoPlayer.release()
        playerView.player = null
        // Dropping the listener keeps any late events from reaching the caller.
        listener = null
        hasSignaledStart = false
        hasReportedCompletion = false
    }
}
