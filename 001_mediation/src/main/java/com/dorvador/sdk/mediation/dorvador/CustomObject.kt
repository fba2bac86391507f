/*
 * One key, type and value entry; the key is what DorvaDorNativeCustomAd matches asset names
 * against.
 */
package com.dorvador.sdk.mediation.dorvador

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CustomObject(
    @SerializedName("key") val key: String,
    @SerializedName("type") val type: String? = null,
    @SerializedName("value") val value: String? = null
)
