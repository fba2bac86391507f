/*
 * Wraps a list of loaded native ads as one GAM carousel ad that reports the configuration's ttl
 * and ad unit. It takes the highest child eCPM, counting a null child eCPM as 0.0, so [null, 1.5]
 * gives 1.5. It passes callback changes and destroy on to every child.
 */
package com.dorvador.sdk.mediation.gam

import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationCarouselNativeAd
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.SDK

internal class GAMCarouselNativeAd(
    val configuration: MediationAdConfiguration,
    override val ads: List<MediationNativeAd>,
) : MediationCarouselNativeAd {
    override var mediationCallback: MediationCallback? = null
        set(value) {
            field = value
            // Each new value, including null, is pushed to every child, so all of them share the
            // carousel's callback.
            ads.forEach { it.mediationCallback = value }
        }
    override val adType = AdType.CAROUSEL_NATIVE
    override val sdk = SDK.GAM
    override val ttl = configuration.ttl

    // Highest eCPM among the loaded ads, or null when there are none.
    override val eCPM = ads.maxOfOrNull { it.eCPM ?: 0.0 }
    override val adUnit = configuration.adUnitId

    override fun destroy() {
        ads.forEach { it.destroy() }
    }
}
