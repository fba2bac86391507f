/*
 * Wraps a banner carousel so that the carousel, and each banner read from its ads, report the
 * direct SDK value. The callback, pricing, ad unit and destroy stay on the wrapped carousel, and a
 * callback set here is stored on delegate.
 */
package com.dorvador.sdk.mediation.dorvador

import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationCarouselBannerAd
import com.dorvador.sdk.mediation.SDK

/**
 * Carousel of banners that reports SDK.DORVADOR_DIRECT. adType and ttl are copied at construction;
 * the rest is forwarded to delegate.
 */
internal class DirectCarouselBannerAd(val delegate: MediationCarouselBannerAd) : MediationCarouselBannerAd {
    override val adType: AdType = delegate.adType

    override val sdk: SDK = SDK.DORVADOR_DIRECT

    override val ttl: Long = delegate.ttl

    /**
     * Each read wraps every delegate banner in a new DirectBannerAd, keeping order and size. An
     * empty list stays empty, and two reads never return the same wrapper objects.
     */
    override val ads: List<MediationBannerAd>
        get() = delegate.ads.map { DirectBannerAd(it) }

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
