package com.dorvador.sdk.mediation.dorvador

import android.content.Context
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationInterstitialCallback
import com.dorvador.sdk.mediation.SDK

/**
 * Interstitial that reports SDK.DORVADOR_DIRECT. showAd, the callback and destroy all go to
 * delegate. adType and ttl are copied at construction, so later delegate changes to them are not
 * seen.
 */
internal class DirectInterstitialAd(val delegate: MediationInterstitialAd) : MediationInterstitialAd {
    override val adType: AdType = delegate.adType

    override val sdk: SDK = SDK.DORVADOR_DIRECT

    override val ttl: Long = delegate.ttl

    override var mediationCallback: MediationInterstitialCallback?
        get() = delegate.mediationCallback
        set(value) {
            delegate.mediationCallback = value
        }

    override val eCPM: Double?
        get() = delegate.eCPM

    override val adUnit: String?
        get() = delegate.adUnit

    override fun showAd(context: Context) {
        delegate.showAd(context)
    }

    override fun destroy() {
        delegate.destroy()
    }
}
