/*
 * Records whether the named adapter's initialization succeeded.
 */
package com.dorvador.sdk.mediation

import androidx.annotation.Keep

@Keep
data class AdapterStatus(val adapterName: String, val status: Boolean)
