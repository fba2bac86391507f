/*
 * Common contract for a loaded ad; price and ad unit default to null.
 */
package com.dorvador.sdk.mediation

import androidx.annotation.Keep

@Keep
interface Ad {
    val ttl: Long
    fun destroy()
    val adType: AdType
    val sdk: SDK
    val ECPM: Double?
        get() = null
    val adUnit: String?
        get() = null
}
