/*
 * Gson-serialized holder that nests one BidToken under the JSON key "vungle".
 */
package com.dorvador.sdk.mediation.liftoff

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Vungle(
    @SerializedName("vungle") var vungle: BidToken = BidToken()
)
