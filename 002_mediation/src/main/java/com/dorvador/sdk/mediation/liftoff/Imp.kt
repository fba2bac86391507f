/*
 * Describes one ad impression for a Gson-serialized request, holding a banner and a Vungle
 * extension object.
 */
package com.dorvador.sdk.mediation.liftoff

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Imp(
    @SerializedName ( "id") var id: String? = "",
    @SerializedName ( "tagid") var tagid: String? = null,
    @SerializedName ( "banner") var banner: Banner = Banner(),
    @SerializedName ( "ext") var ext: Vungle = Vungle()
)
