/*
 * Holds one mediation adapter's configuration as an immutable data class that @Keep shields from
 * shrinking. An adapter can nest further adapters through sdkAdapters.
 */
package com.dorvador.sdk.mediation

import androidx.annotation.Keep

@Keep data class SdkAdapter(
    val name: String,
    val adUnitId: String,
    val nativeCustomFormatId: List<String>? = null,
    val priority: Double,
    val type: String?,
    val sizes: List<Size>? = null,
    val ttl: Long = 59,
    val mmpartner: String? = null,
    val adaptive: String? = null,
    val descriptionUrl: String,
    val adSlot: String,
    val minAdDuration: Int,
    val maxAdDuration: Int,
    val sdkAdapters: List<SdkAdapter>? = null,
    val eCPM: Double? = null,
    val enableRefresh: Boolean? = null
) {
    // Matches the adapter name against the SDK entries, ignoring case
    fun getSDK(): SDK? {
        // Returns the first matching entry, or null when no SDK entry name matches, so callers
        // must handle unknown adapter names.
        return SDK.entries.find { it.name.equals(name, ignoreCase = true) }
    }
}
