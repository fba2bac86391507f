/*
 * Wraps several loaded banners as one carousel ad. The callback setter passes the callback to each
 * banner, destroy() destroys each one, and ECPM is the highest value among the banners, with a
 * missing value counted as 0.0.
 */
package com.dorvador.sdk.mediation.gam

import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationCarouselBannerAd
import com.dorvador.sdk.mediation.SDK

internal class GAMCarouselBannerAd(
    private val configuration: MediationAdConfiguration,
    override val ads: List<MediationBannerAd>
) : MediationCarouselBannerAd {

    override var mediationCallback: MediationCallback? = null
        set(value) {
            field = value
            ads.forEach { it.mediationCallback = value }
        }

    override val adType: AdType = AdType.CAROUSEL_BANNER
    override val sdk: SDK = SDK.GAM
    override val ttl: Long = configuration.ttl
    /**
     * For banner ECPMs of null, 1.2 and 0.8 this gives 1.2; with no ads it is null.
     */
    override val ECPM: Double? = ads.maxOfOrNull { it.ECPM ?: 0.0 }
    override val adUnit: String? = configuration.adUnitId

    override fun destroy() {
        ads.forEach { it.destroy() }
    }
}
