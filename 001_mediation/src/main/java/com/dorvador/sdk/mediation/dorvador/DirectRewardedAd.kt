package com.dorvador.sdk.mediation.dorvador

import android.content.Context
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.MediationRewardedCallback
import com.dorvador.sdk.mediation.SDK

/**
 * Rewarded ad that reports SDK.DORVADOR_DIRECT. showAd, the callback and destroy all go to delegate.
 * adType and ttl are copied at construction.
 */
internal class DirectRewardedAd(val delegate: MediationRewardedAd) : MediationRewardedAd {
    override val adType: AdType = delegate.adType

    override val sdk: SDK = SDK.DORVADOR_DIRECT

    override val ttl: Long = delegate.ttl

    override var mediationCallback: MediationRewardedCallback?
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
