/*
 * Gson-mapped publisher record with one optional id field.
 */
package com.dorvador.sdk.mediation.liftoff

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Publisher(
    @SerializedName("id") var id: String? = null
)
