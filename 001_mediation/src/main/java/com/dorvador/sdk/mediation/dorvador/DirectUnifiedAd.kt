/*
 * Wraps a unified ad so that it, and any banner, native or custom-format part read from it, report
 * the direct SDK value. Each part is wrapped in its matching Direct class when it is read. The
 * callback, pricing, ad unit and destroy go to delegate.
 */
package com.dorvador.sdk.mediation.dorvador

import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeCustomFormatAd
import com.dorvador.sdk.mediation.MediationUnifiedAd
import com.dorvador.sdk.mediation.SDK

/**
 * Unified ad that reports SDK.DORVADOR_DIRECT. adType and ttl are captured at construction;
 * everything else forwards to delegate.
 */
internal class DirectUnifiedAd(val delegate: MediationUnifiedAd) : MediationUnifiedAd {
    override val adType: AdType = delegate.adType

    override val sdk: SDK = SDK.DORVADOR_DIRECT

    override val ttl: Long = delegate.ttl

    /**
     * A null part stays null through ?.let. A present part gets a new wrapper on each read, so two
     * reads never return the same object.
     */
    override val bannerAd: MediationBannerAd?
        get() = delegate.bannerAd?.let { DirectBannerAd(it) }

    override val nativeAd: MediationNativeAd?
        get() = delegate.nativeAd?.let { DirectNativeAd(it) }

    override val nativeCustomFormatAd: MediationNativeCustomFormatAd?
        get() = delegate.nativeCustomFormatAd?.let { DirectNativeCustomFormatAd(it) }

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
