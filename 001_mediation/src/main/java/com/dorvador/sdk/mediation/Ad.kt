/*
 * Common contract for loaded ads; adUnit and eCPM default to null.
 */
package com.dorvador.sdk.mediation

import androidx.annotation.Keep

@Keep
interface Ad {
    val sdk: SDK
    val adType: AdType
    val adUnit: String? get() = null
    val ttl: Long
    val eCPM: Double? get() = null
    fun destroy()
}
