/*
 * Models the JSON bid response that Gson reads back: an id, seat bids, a bid id and a currency.
 */
package com.dorvador.sdk.mediation.liftoff

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class LiftoffAdResponse(
    @SerializedName("id") val id: String,
    @SerializedName("seatbid") val seatbid:List<SeatBid>,
    @SerializedName("bidid") val bidid:String,
    @SerializedName("cur") val cur:String,

)
