/*
 * Lists the ad formats the mediation layer handles. Each constant has two names: the Gson
 * serialized name, used when JSON is parsed or written, and the `value` string, used by code that
 * reads the field.
 */
package com.dorvador.sdk.mediation

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class AdType(val value: String) {
    @SerializedName("native")
    NATIVE("native"),
    @SerializedName("banner")
    BANNER("banner"),
    @SerializedName("bannerVideo")
    BANNER_VIDEO("bannerVideo"),
    @SerializedName("interstitial")
    INTERSTITIAL("interstitial"),
    @SerializedName("rewarded")
    REWARDED("rewarded"),
    /**
     * Gson maps this constant to "rewarded_inter", but `value` holds "rewarded_interstitial", so
     * the two strings differ for this format alone.
     */
    @SerializedName("rewarded_inter")
    REWARDED_INTERSTITIAL("rewarded_interstitial"),
    @SerializedName("appopen")
    APP_OPEN("appopen"),
    @SerializedName("unifiedAoi")
    UNIFIED_AOI("unifiedAoi"),
    @SerializedName("unified")
    UNIFIED("unified"),
    @SerializedName("nativeCustom")
    NATIVE_CUSTOM("nativeCustom"),
    @SerializedName("video")
    VIDEO("video")
}
