/*
 * Gson model of an app with an id and a bundle, plus a nested publisher that defaults to an empty
 * Publisher.
 */
package com.dorvador.sdk.mediation.liftoff

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class App(
    @SerializedName("id")
    var id: String? = null,

    @SerializedName("bundle")
    var bundle: String? = null,

    @SerializedName("publisher")
    var publisher: Publisher = Publisher()
)
