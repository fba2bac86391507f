/*
 * Partner network record; its name resolves to an SDK entry.
 */
package com.dorvador.sdk.mediation

import androidx.annotation.Keep

@Keep
data class AdPartner(
    val name: String? = null,
    val isEnabled: Boolean,
    val isInitialized: Boolean? = false,
    val settings: Settings,
    val contentRating: String? = null
){
    /**
     * Case-insensitive name match; a null or unknown name returns null.
     */
    fun getSDK(): SDK? {
        return SDK.entries.find { it.name.equals(name, ignoreCase = true) }
    }
}
