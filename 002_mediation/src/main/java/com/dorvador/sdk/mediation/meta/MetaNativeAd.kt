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
    override fun getDspBranding(): DSPBranding? = mapper.dspBranding

    override fun getHeadLine(): String? = mapper.headLine

    override fun getCallToAction(): String? = mapper.callToAction

    override fun getBody(): String? = mapper.body

    override fun getLogo(): String? = mapper.logo

    /**
     * Always null, unlike the other assets, which all come from the mapper.
     */
    override fun getLandingUrl(): String? {
        return null
    }

    override fun getMediaView(): View? = mapper.mediaView

    override fun getImageURL(): String? = mapper.imageURL

    override fun getStarRating(): Double? = mapper.starRating

    override fun getAdvertiser(): String? = mapper.advertiser

    override fun getOverrideImpressionHandling(): Boolean = mapper.overrideImpressionHandling

    override fun getOverrideClickHandling(): Boolean = mapper.overrideClickHandling

    /**
     * Always reads as null; a value that is set is handed to the mapper.
     *
     * @return [MediationCallback]
     */
    override var mediationCallback: MediationCallback?
        get() = null
        set(value) {
            mapper.setMediationCallBack(value)
        }

    override fun getAdType(): AdType = AdType.NATIVE

    override fun getSdk(): SDK {
        return SDK.ADMOB
    }

    /**
     * expiry is returned unchanged, in whatever unit the creator passed.
     */
    override fun getTtl(): Long {
        return expiry
    }

    override fun trackViews(
        view: View,
        iconView: View?,
        viewMap: Map<String, View>?
    ) {
        // The base class tracks first and the mapper second, with the same views. Both must
        // receive them.
        super.trackViews(view, iconView, viewMap)
        mapper.trackViews(view, iconView, viewMap)
    }

    override fun destroy() {
        mapper.destroy()
    }
}
