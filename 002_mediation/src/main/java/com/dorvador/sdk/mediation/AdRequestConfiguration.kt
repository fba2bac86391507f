/*
 * Holds the settings for one ad request, assembled through a builder that collects targeting
 * values, a banner size mode, video player objects and a content URL before build copies them into
 * a new instance. The constructor is private, so the builder is the only way to create one.
 * Context, player view and audio manager are transient, so JVM serialization skips them, and the
 * internal flags are hidden from Java callers through JvmSynthetic.
 */
package com.dorvador.sdk.mediation

import android.content.Context
import android.media.AudioManager
import androidx.annotation.Keep
import androidx.media3.ui.PlayerView

/**
 * Configuration for the ad request.
 */
@Keep
class AdRequestConfiguration private constructor(
    @Transient var context: Context,
    val placement: String,
    val publisherProvidedId: String? = null,
    val customTargetingValues: Map<String, List<String>> = mapOf(),
    val adaptiveAdWidth: Int? = null,
    val adaptiveAdHeight: Int? = null,
    val adaptiveType: String? = null,

    @get:JvmSynthetic
    internal val fromCustomAdapter: Boolean = false,
    @get:JvmSynthetic
    internal val yieldGroupBidPriceRange: String? = null,

    @Transient val playerView: PlayerView? = null,
    @Transient val audioManager: AudioManager? = null,

    val contentUrl: String? = null
) {
    /**
     * Starts with only context and placement; every other option stays null, empty or false unless
     * its setter is called, and each setter returns this for chaining.
     */
    class Builder(private val context: Context, private val placement: String) {
        private var publisherProvidedId: String? = null
        /**
         * Replaced by a fresh copy on every add, so a configuration already built keeps the map it
         * received even though build passes this reference without copying.
         */
        private var customTargetingValues: Map<String, List<String>> = mutableMapOf()
        private var adaptiveAdWidth: Int? = null
        private var adaptiveAdHeight: Int? = null
        private var adaptiveType: String? = null

        /**
         * Only code inside the module can set this, since its setter is internal.
         */
        private var fromCustomAdapter: Boolean = false

        private var yieldGroupBidPriceRange: String? = null

        private var playerView: PlayerView? = null
        private var audioManager: AudioManager? = null

        private var contentUrl: String? = null

        @JvmSynthetic
        internal fun fromCustomAdapter(fromCustomAdapter: Boolean) = apply {
            this.fromCustomAdapter = fromCustomAdapter
        }

        @JvmSynthetic
        fun yieldGroupBidPriceRange(yieldGroupBidPriceRange: String?) = apply {
            this.yieldGroupBidPriceRange = yieldGroupBidPriceRange
        }

        @JvmSynthetic
        fun publisherProvidedId(publisherProvidedId: String?) = apply {
            this.publisherProvidedId = publisherProvidedId
        }

        @JvmSynthetic
        fun addCustomTargetingValue(key: String, value: String): Builder {
            // Copies before editing, as noted above. Example: adding ("k", "b") when k holds [a]
            // yields [a, b]; a new key yields [b]; duplicate values are kept.
            val updatedMap = customTargetingValues.toMutableMap()

            updatedMap[key]?.let { existingValues ->
                val updatedValues = existingValues.toMutableList().apply { add(value) }
                updatedMap[key] = updatedValues
            } ?: run {
                updatedMap[key] = mutableListOf(value)
            }

            this.customTargetingValues = updatedMap

            return this
        }

        @Suppress("detekt:UnusedPrivateMember")
        @JvmSynthetic
        fun addVideoPlayer(playerView: PlayerView?, audioManager: AudioManager) = apply {
            this.playerView = playerView
            this.audioManager = audioManager
        }

        /**
         * Unlike the other optional setters, this one is not JvmSynthetic, so Java callers can
         * reach it.
         */
        fun setContentUrl(url : String?) = apply {
            this.contentUrl = url
        }
        @JvmSynthetic
        fun addCustomTargetingValue(key: String, values: List<String>): Builder {
            // Same merge as the single-value overload, appending the whole list: [b, c] added to
            // [a] gives [a, b, c], and an empty list on a new key stores an empty entry.
            val updatedMap = customTargetingValues.toMutableMap()

            updatedMap[key]?.let { existingValues ->
                val updatedValues = existingValues.toMutableList().apply { addAll(values) }
                updatedMap[key] = updatedValues
            } ?: run {
                updatedMap[key] = values.toMutableList()
            }

            this.customTargetingValues = updatedMap

            return this
        }

        /**
         * Requests a current-orientation inline adaptive banner of the given [width].
         */
        @JvmSynthetic
        fun addCurrentOrientationInlineAdaptiveBannerAdSize(width: Int) = apply {
            adaptiveType = "CurrentOrientationInline"
            adaptiveAdWidth = width
        }

        /**
         * The three size setters share adaptiveType and adaptiveAdWidth, so the last one called
         * wins; only this one sets adaptiveAdHeight, which stays set if another size setter is
         * called afterwards.
         */
        @JvmSynthetic
        fun addInlineAdaptiveBannerAdSize(width: Int, maxHeight: Int) = apply {
            adaptiveType = "Inline"
            adaptiveAdWidth = width
            adaptiveAdHeight = maxHeight
        }

        @JvmSynthetic
        fun addAnchoredAdaptiveBannerAdSize(width: Int) = apply {
            adaptiveType = "Anchored"
            adaptiveAdWidth = width
        }

        /**
         * May be called repeatedly; each call returns a new instance built from the builder's
         * current values.
         */
        fun build(): AdRequestConfiguration {
            return AdRequestConfiguration(
                context = context,
                placement = placement,
                publisherProvidedId = publisherProvidedId,
                customTargetingValues = customTargetingValues,
                adaptiveAdWidth = adaptiveAdWidth,
                adaptiveAdHeight = adaptiveAdHeight,
                adaptiveType = adaptiveType,
                fromCustomAdapter = fromCustomAdapter,
                yieldGroupBidPriceRange = yieldGroupBidPriceRange,
                playerView = playerView,
                audioManager = audioManager,
                contentUrl = contentUrl
            )
        }
    }

    /**
     * Equivalent to calling the Builder constructor directly, but hidden from Java by
     * JvmSynthetic.
     */
    companion object {
        @JvmSynthetic
        fun builder(context: Context, placement: String): Builder {
            return Builder(context, placement)
        }
     }
}
