/*
 * Gson-mapped custom native format made of an id, a name and its list of custom fields, all of
 * which may be null.
 */
package com.dorvador.sdk.mediation.dorvador

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CustomNative(
    @SerializedName("id") val id: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("custom_fields") val customFields: List<CustomObject>? = null
)
