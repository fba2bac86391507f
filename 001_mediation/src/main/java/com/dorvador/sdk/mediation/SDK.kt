/*
 * Names the ad SDKs. Gson reads and writes each one under its @SerializedName string.
 */
package com.dorvador.sdk.mediation

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class SDK {
    @SerializedName("admob")
    ADMOB,

    @SerializedName("gam")
    GAM,

    @SerializedName("dorvador")
    DORVADOR,

    @SerializedName("headerBiddingAdapter")
    HEADER_BIDDING
}
