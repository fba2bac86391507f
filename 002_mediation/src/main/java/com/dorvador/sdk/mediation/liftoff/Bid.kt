/*
 * Gson model of one bid, in which id, impid and price have no defaults and adm defaults to null.
 */
package com.dorvador.sdk.mediation.liftoff

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Bid(
    @SerializedName("id")
    val id: String,
    @SerializedName("impid")
    val impid: String,
    @SerializedName("price")
    val price: Double,
    @SerializedName("adm")
    val adm: String? = null
)
