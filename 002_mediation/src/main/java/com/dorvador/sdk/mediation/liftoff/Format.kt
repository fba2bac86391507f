/*
 * Gson size model serialized as w and h, with a default of 300 by 250.
 */
package com.dorvador.sdk.mediation.liftoff

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Format(
    @SerializedName("w")
    var width: Int? = 300,
    @SerializedName("h")
    var height: Int? = 250
)
