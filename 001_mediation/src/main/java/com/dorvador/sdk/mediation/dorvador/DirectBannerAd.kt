package com.dorvador.sdk.mediation.dorvador

import android.view.View
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK

/**
 * Reports every ad as SDK.DORVADOR_DIRECT and forwards everything else to delegate. adType and ttl
 * are copied once at construction; the other properties are read live.
 */
internal class DirectBannerAd(val delegate: MediationBannerAd) : MediationBannerAd {
    override val adType: AdType = delegate.adType

    override val sdk: SDK = SDK.DORVADOR_DIRECT

    override val ttl: Long = delegate.ttl

    override val view: View?
        get() = delegate.view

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
