/*
 * Wraps a native-ad carousel so that the carousel, and each native ad read from its ads, report
 * the direct SDK value. The callback, pricing, ad unit and destroy stay on the wrapped carousel,
 * and a callback set here is stored on delegate.
 */
package com.dorvador.sdk.mediation.dorvador

import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationCarouselNativeAd
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.SDK

/**
 * Carousel of native ads that reports SDK.DORVADOR_DIRECT. adType and ttl are copied at
 * construction; the rest is forwarded to delegate.
 */
internal class DirectCarouselNativeAd(val delegate: MediationCarouselNativeAd) : MediationCarouselNativeAd {
    override val adType: AdType = delegate.adType

    override val sdk: SDK = SDK.DORVADOR_DIRECT

    override val ttl: Long = delegate.ttl

    /**
     * Each read wraps every delegate ad in a new DirectNativeAd, keeping order and size. An empty
     * list stays empty, and each wrapper captures adType and ttl at the moment of that read.
     */
    override val ads: List<MediationNativeAd>
        get() = delegate.ads.map { DirectNativeAd(it) }

    override var mediationCallback: MediationCallback?
        get() = delegate.mediationCallback
        set(value) {
            delegate.mediationCallback = value
        }

    override val eCPM: Double?
        get() = delegate.eCPM

    override val adUnit: String?
        get() = delegate.adUnit

    override fun destroy() {
        delegate.destroy()
    }
}
