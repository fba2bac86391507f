/*
 * Holds one targeting rule deserialized through Gson; its raw serialized "type" string becomes
 * ALLOW only when it equals "allow", and any other value becomes BLOCK.
 */
package com.dorvador.sdk.mediation

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class TargetingObject(
    val updatedAt: Long,
    val key: String,
    @SerializedName("type") private val _type: String,
    val values: List<String>? = null
) {
    val type: TargetingType get() = if (_type == "allow") TargetingType.ALLOW else TargetingType.BLOCK
}
