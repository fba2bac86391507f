/*
 * Adapts a MediationNativeAdMapper to the MediationNativeAd type, reading each asset from the
 * mapper on every access instead of copying it. The mapper also receives the mediation callback,
 * the view tracking and destruction. Type, SDK and ttl are answered here, with ttl taken from the
 * expiry passed at construction.
 */
package com.dorvador.sdk.mediation.meta

import android.view.View
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeAdMapper
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.dorvador.DSPBranding

/**
 * [MetaNativeAd] is a native ad backed by a [MediationNativeAdMapper]. All assets, view
 * tracking and destruction are delegated to the mapper.
 */
class MetaNativeAd(
    private val mapper: MediationNativeAdMapper,
    private val expiry: Long
) : MediationNativeAd() {
    override val dspBranding: DSPBranding? get() = mapper.dspBranding

    override val headLine: String? get() = mapper.headLine

    override val callToAction: String? get() = mapper.callToAction

    override val body: String? get() = mapper.body

    override val logo: String? get() = mapper.logo

    /**
     * Always null, whatever the mapper holds.
     */
    override val landingUrl: String? get() {
        return null
    }

    override val mediaView: View? get() = mapper.mediaView

    override val imageURL: String? get() = mapper.imageURL

    override val starRating: Double? get() = mapper.starRating

    override val advertiser: String? get() = mapper.advertiser

    override val overrideImpressionHandling: Boolean get() = mapper.overrideImpressionHandling

    override val overrideClickHandling: Boolean get() = mapper.overrideClickHandling

    /**
     * Always reads as null; a value that is set is handed to the mapper.
     *
     * @return [MediationCallback]
     */
    override var mediationCallback: MediationCallback?
        get() = null
        set(value) {
            // The value is forwarded to the mapper and not stored in this object.
            mapper.setMediationCallBack(value)
        }

    override val adType: AdType get() = AdType.NATIVE

    override val sdk: SDK get() {
        return SDK.META
    }

    override val ttl: Long get() {
        // Returns the expiry given to the constructor, not a value read from a configuration.
        return expiry
    }

    override fun trackViews(
        view: View,
        iconView: View?,
        viewMap: Map<String, View>?
    ) {
        // The base class tracking runs first, and the mapper then receives the same three
        // arguments.
        super.trackViews(view, iconView, viewMap)
        mapper.trackViews(view, iconView, viewMap)
    }

    override fun destroy() {
        // Destruction is delegated entirely to the mapper.
        mapper.destroy()
    }
}
