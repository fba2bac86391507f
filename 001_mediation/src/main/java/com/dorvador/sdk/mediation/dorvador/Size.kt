package com.dorvador.sdk.mediation.dorvador

import androidx.annotation.Keep

/**
 * Represents the width and height of an ad.
 *
 * @param width The width of the ad.
 * @param height The height of the ad.
 */
@Keep
data class Size(val width: Int, val height: Int)
