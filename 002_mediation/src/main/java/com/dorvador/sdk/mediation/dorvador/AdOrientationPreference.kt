/*
 * Orientation an ad requests; ANY covers unset or unrecognized values.
 */
package com.dorvador.sdk.mediation.dorvador

enum class AdOrientationPreference {
    PORTRAIT,
    LANDSCAPE,
    ANY,
}
