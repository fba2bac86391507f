/*
 * Models the JSON bid request body that Gson serializes, combining impressions with device, user
 * and app objects.
 */
package com.dorvador.sdk.mediation.liftoff

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * With no arguments, the constructor builds a request with one default Imp and test set to 1.
 */
@Keep
data class LiftoffAdRequest (
    @SerializedName("id") var id: String? = "",
    @SerializedName("imp") val imp: List<Imp>? = listOf(Imp()),
    @SerializedName("device") val device: Device = Device(),
    @SerializedName("user") val user: User = User(),
    @SerializedName("app") val app: App = App(),
    @SerializedName("test") var test: Int = 1
)
