/*
 * Presents a list of loaded native ads as one carousel ad. Its ttl and ad unit come from the
 * configuration and its eCPM from the children, and assigning the callback or destroying the
 * carousel is passed on to each child.
 */
package com.dorvador.sdk.mediation.dorvador

import androidx.annotation.Keep

import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationCarouselNativeAd
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.SDK

@Keep
class DorvaDorCarouselNativeAd(
    private val configuration: MediationAdConfiguration,
    override val ads: List<MediationNativeAd>
): MediationCarouselNativeAd {

    override var mediationCallback: MediationCallback? = null
        set(value) {
            field = value
            ads.forEach { it.mediationCallback = value }
        }

    override val adType: AdType = AdType.CAROUSEL_NATIVE
    override val sdk: SDK = SDK.DORVADOR
    override val ttl: Long = configuration.ttl
    /**
     * Children with no eCPM count as 0.0, so child values null and 2.5 give 2.5, and an empty list
     * gives null.
     */
    override val eCPM: Double? = ads.map { it.eCPM ?: 0.0 }.maxOrNull()
    override val adUnit: String? = configuration.adUnitId

    override fun destroy() {
        ads.forEach { it.destroy() }
    }
}
