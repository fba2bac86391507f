/*
 * Ad networks known to mediation; Gson's SerializedName maps each constant to its JSON name, for
 * example ADMOB to admob, and Keep stops code shrinking from removing or renaming them.
 */
package com.dorvador.sdk.mediation

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
enum class SDK {
    @SerializedName("admob") ADMOB,
    @SerializedName("meta") META,
    @SerializedName("gam") GAM,
    @SerializedName("amazon") AMAZON,
    @SerializedName("amazon_direct") AMAZON_DIRECT,
    @SerializedName("dorvador") DORVADOR,
    @SerializedName("liftoff") LIFTOFF,
    @SerializedName("headerBiddingAdapter") HEADER_BIDDING,
    @SerializedName("ironsource") IRONSOURCE,
    @SerializedName("applovin") APPLOVIN,
    @SerializedName("ima") IMA,
    @SerializedName("dorvador_direct") DORVADOR_DIRECT
}
