/*
 * Maps free-form placement text to the TOP or BOTTOM constant, ignoring case and surrounding
 * spaces; anything else becomes null.
 */
package com.dorvador.sdk.mediation

import androidx.annotation.Keep
import java.util.Locale

@Keep
object CollapsiblePlacement {
    const val TOP = "top"
    const val BOTTOM = "bottom"

    internal fun normalize(value: String?): String? =
        when (value?.trim()?.lowercase(Locale.ROOT)) {
            TOP -> TOP
            BOTTOM -> BOTTOM
            else -> null
        }
}
