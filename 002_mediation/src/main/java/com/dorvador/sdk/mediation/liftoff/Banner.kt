/*
 * Gson model whose format list defaults to one Format, which is 300 by 250.
 */
package com.dorvador.sdk.mediation.liftoff

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Banner(
    @SerializedName("format")
    var format: List<Format> = listOf(Format())

)
