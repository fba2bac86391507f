/*
 * Holds one ad from the mediation response, filled by Gson from JSON whose keys are fixed by each
 * SerializedName rather than by the Kotlin property names. Only adType is declared non-nullable.
 * Creative text, image and VAST fields, HTML with its size, branding, tracking, close timing and
 * render configuration are all optional.
 */
package com.dorvador.sdk.mediation.dorvador

import androidx.annotation.Keep
import com.dorvador.sdk.mediation.AdType
import com.google.gson.annotations.SerializedName

/**
 * Keep stops code shrinking from removing or renaming the class and its members, which Gson
 * reaches by reflection.
 */
@Keep
data class Ad(
    @SerializedName("ecpm")
    val ecpm: Double?,
    @SerializedName("ttl")
    val ttl: Int?,
    @SerializedName("ad_type")
    val adType: AdType,

    @SerializedName("dest_url")
    val destUrl: String? = null,
    @SerializedName("logo")
    val logo: String? = null,

    @SerializedName("main_image")
    val mainImage: String? = null,
    @SerializedName("vast_tag")
    val vastTag: String? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("body")
    val body: String? = null,
    @SerializedName("cta")
    val cta: String? = null,

    /* ---------------- HTML / RENDERING ---------------- */

    @SerializedName("html")
    val html: String? = null,
    @SerializedName("size")
    val size: Size? = null,

    /* ---------------- ATTRIBUTION & TRACKING ---------------- */

    @SerializedName("dsp_branding")
    val dspBranding: DSPBranding? = null,
    @SerializedName("tracking")
    val tracking: Tracking? = null,

    @SerializedName("close_after_seconds")
    val closeAfterSeconds: Int? = null,

    /* ---------------- CONFIGS ---------------- */

    @SerializedName("ad_render_config") val adRenderConfig: AdRenderConfig? = null,

    @SerializedName("open_url_in_app") val openUrlInApp: Boolean = false,

    )
