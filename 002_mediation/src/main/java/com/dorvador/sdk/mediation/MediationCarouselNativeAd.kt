/*
 * Ad type exposing a carousel's native ads and a settable mediation callback.
 */
package com.dorvador.sdk.mediation

import androidx.annotation.Keep

@Keep
interface MediationCarouselNativeAd : Ad {
    val ads: List<MediationNativeAd>

    var mediationCallback: MediationCallback?
}
