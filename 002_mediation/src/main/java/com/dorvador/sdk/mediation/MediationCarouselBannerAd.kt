/*
 * Ad type exposing a carousel's banner ads and a settable mediation callback.
 */
package com.dorvador.sdk.mediation

import androidx.annotation.Keep

@Keep
interface MediationCarouselBannerAd : Ad {
    val ads: List<MediationBannerAd>

    var mediationCallback: MediationCallback?
}
