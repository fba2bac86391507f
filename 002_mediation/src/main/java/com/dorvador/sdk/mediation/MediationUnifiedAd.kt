/*
 * A unified ad that exposes nullable banner, native and custom-format forms of the result, with
 * one shared mediation callback.
 */
package com.dorvador.sdk.mediation

import androidx.annotation.Keep

@Keep interface MediationUnifiedAd: Ad{
    var mediationCallback: MediationCallback?
    val bannerAd: MediationBannerAd?
    val nativeAd: MediationNativeAd?
    val nativeCustomFormatAd: MediationNativeCustomFormatAd?

}
