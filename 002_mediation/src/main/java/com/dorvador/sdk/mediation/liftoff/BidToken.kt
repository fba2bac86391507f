/*
 * Wraps one nullable string serialized under the JSON key bid_token.
 */
package com.dorvador.sdk.mediation.liftoff

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BidToken(
    @SerializedName("bid_token")
    var bidtoken: String? = null
)
