/*
 * Gson model of the device fields ua, ifa and ext, which are all nullable strings, and only ext is
 * read-only.
 */
package com.dorvador.sdk.mediation.liftoff

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Device(
    @SerializedName("ua")
    var ua: String? = null,

    @SerializedName("ifa")
    var ifa: String? = null,

    @SerializedName("ext")
    val ext: String? = null


)
