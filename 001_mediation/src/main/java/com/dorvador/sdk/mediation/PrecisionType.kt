/*
 * Labels a value's precision: unknown, estimated, publisher-provided or precise.
 */
package com.dorvador.sdk.mediation

import androidx.annotation.Keep

@Keep
enum class PrecisionType {
    UNKNOWN,
    ESTIMATED,
    PUBLISHER_PROVIDED,
    PRECISE
}
