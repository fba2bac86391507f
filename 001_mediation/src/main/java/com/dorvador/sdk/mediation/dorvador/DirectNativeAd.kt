/*
 * Wraps a native ad so that sdk reports the direct value while rendering assets, click handling
 * and impression handling come from the wrapped ad. Apart from adType, sdk and ttl, every property
 * read goes to delegate each time, so changes made on delegate after construction show through. A
 * callback assigned here is stored on delegate, so events reach whichever listener was last set on
 * either object.
 */
package com.dorvador.sdk.mediation.dorvador

import android.view.View
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.SDK

/**
 * Native ad that reports SDK.DORVADOR_DIRECT. Only adType and ttl are captured at construction.
 * Every asset, flag and tracking call is forwarded live to delegate.
 */
internal class DirectNativeAd(val delegate: MediationNativeAd) : MediationNativeAd() {
    override val adType: AdType = delegate.adType

    override val sdk: SDK = SDK.DORVADOR_DIRECT

    override val ttl: Long = delegate.ttl

    override val headLine: String?
        get() = delegate.headLine

    override val callToAction: String?
        get() = delegate.callToAction

    override val body: String?
        get() = delegate.body

    override val logo: String?
        get() = delegate.logo

    override val mediaView: View?
        get() = delegate.mediaView

    override val imageURL: String?
        get() = delegate.imageURL

    override val starRating: Double?
        get() = delegate.starRating

    override val landingUrl: String?
        get() = delegate.landingUrl

    override val advertiser: String?
        get() = delegate.advertiser

    override val dspBranding: DSPBranding?
        get() = delegate.dspBranding

    /**
     * This is read live, not captured, so it follows delegate's value at each access.
     */
    override val overrideImpressionHandling: Boolean
        get() = delegate.overrideImpressionHandling

    override val overrideClickHandling: Boolean
        get() = delegate.overrideClickHandling

    override var mediationCallback: MediationCallback?
        get() = delegate.mediationCallback
        set(value) {
            delegate.mediationCallback = value
        }

    override val aspectRatio: Float?
        get() = delegate.aspectRatio

    override val openUrlInApp: Boolean
        get() = delegate.openUrlInApp

    override val eCPM: Double?
        get() = delegate.eCPM

    override val adUnit: String?
        get() = delegate.adUnit

    /**
     * All three arguments go to delegate unchanged, including a null mediaView or clickableViews,
     * so view tracking is registered on delegate only.
     */
    override fun trackViews(view: View, mediaView: View?, clickableViews: Map<String, View>?) {
        delegate.trackViews(view, mediaView, clickableViews)
    }

    override fun recordClicks() {
        delegate.recordClicks()
    }

    override fun recordImpression() {
        delegate.recordImpression()
    }

    /**
     * Only delegate is released, because the wrapper keeps nothing of its own beyond the three
     * values it captured.
     */
    override fun destroy() {
        delegate.destroy()
    }
}
