/*
 * Exposes one mediated result as a banner, native or custom format ad. Each getter is nullable, so
 * callers must check which one is present.
 */
package com.dorvador.sdk.mediation

import androidx.annotation.Keep

/**
 * [Ad] that represents a unified ad.
 */
@Keep
interface MediationUnifiedAd : Ad {
    var mediationCallback: MediationCallback?
    fun getBannerAd(): MediationBannerAd?
    fun getNativeAd(): MediationNativeAd?
    fun getNativeCustomFormatAd(): MediationNativeCustomFormatAd?
}
