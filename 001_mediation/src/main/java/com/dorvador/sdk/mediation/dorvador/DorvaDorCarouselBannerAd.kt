/*
 * Wraps already-loaded banner ads as one Dorvador carousel ad. It passes destroy calls and the
 * mediation callback on to every child.
 */
package com.dorvador.sdk.mediation.dorvador

import androidx.annotation.Keep
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationCarouselBannerAd
import com.dorvador.sdk.mediation.SDK

/**
 * Container class that holds multiple banner ads for carousel display.
 */
@Keep
internal class DorvaDorCarouselBannerAd(
    private val configuration: MediationAdConfiguration,
    override val ads: List<MediationBannerAd>
) : MediationCarouselBannerAd {

    override val adType = AdType.CAROUSEL_BANNER

    override fun destroy() {
        ads.forEach { it.destroy() }
    }

    override val ttl = configuration.ttl

    override var mediationCallback: MediationCallback? = null
        set(value) {
            field = value
            ads.forEach { it.mediationCallback = value }
        }

    override val sdk = SDK.DORVADOR

    /**
     * Computed once at construction as the highest child eCPM, with null counted as 0.0. For
     * example, 1.2, null and 0.8 give 1.2, and an empty list gives null.
     */
    override val eCPM = ads.asSequence().map { it.eCPM ?: 0.0 }.maxOrNull()

    override val adUnit: String? = configuration.adUnitId

}
