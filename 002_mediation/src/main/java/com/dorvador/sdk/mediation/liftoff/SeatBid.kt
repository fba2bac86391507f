/*
 * Gson-mapped seat name and bid list; loaders read the first bid.
 */
package com.dorvador.sdk.mediation.liftoff

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SeatBid(
    @SerializedName("bid") val bid: List<Bid>,
    @SerializedName("seat") val seat: String
)
