/*
 * Holds the settings for one mediation ad request in a single data class: request id, placement,
 * optional SDK, context and ad unit, plus optional targeting, sizing, duration, pricing and
 * playback values.
 */
package com.dorvador.sdk.mediation

import android.content.Context
import android.media.AudioManager
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.media3.ui.PlayerView
import com.dorvador.sdk.mediation.amazon.PricePoints

/**
 * Keep stops code shrinking from removing or renaming the class. Optional fields default to null,
 * ttl to 0 and the two Boolean flags to false. The var fields can change after construction, and
 * the generated equals and hashCode cover every constructor property, so changing one while an
 * instance sits in a hash-based collection can make it unfindable.
 */
@Keep
data class MediationAdConfiguration(
    val reqId: String,
    val placement: Placement,
    val sdk_name: SDK?,
    val context: Context,
    val adUnitId: String,
    val adTargeting: Map<String, String>? = null,
    val adSlot: String? = null,
    val nativeCustomFormatId: List<String>? = null,
    val minAdDuration: Int? = null,
    val maxAdDuration: Int? = null,
    val adSize: List<MediationAdSize>? = null,
    val publisherProvidedId: String? = null,
    val customTargetingValues: Map<String, List<String>>? = null,
    val pricePoints: List<PricePoints>? = null,
    val adaptiveAdWidth : Int? = null,
    val adaptiveType : String? = null,
    val adaptiveAdHeight : Int? = null,
    val ttl: Long=0L,
    val mmPartner: String? = null,
    var isHeadersBinding: Boolean=false,
    val eCPM: Double? = null,
    var videoView: ViewGroup? = null,
    var playerView: PlayerView? = null,
    var audioManager: AudioManager? = null,
    var contentUrl: String? = null,
    var enableRefresh: Boolean? = null,
    var fromCustomAdapter: Boolean = false,
)
