/*
 * Exposes a native ad prepared by a MediationNativeAdMapper as a MediationNativeAd. The content
 * fields and aspect ratio are read from the mapper, and the callback, view tracking and destroy
 * are passed on to it. Ad type, SDK, ttl and landingUrl are fixed here, with ttl taken from the
 * constructor's expiry.
 */
package com.dorvador.sdk.mediation.gam

import android.view.View

import androidx.annotation.Keep

import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeAdMapper
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.dorvador.DSPBranding

@Keep
internal class GAMNativeAd(
    private val mapper: MediationNativeAdMapper,
    private val expiry: Long
) : MediationNativeAd() {
    /**
     * Copied once when the object is built, so a later change to the mapper's eCPM is not seen
     * here.
     */
    override var eCPM: Double? = mapper.eCPM

    /**
     * In effect write-only: the setter hands the callback to the mapper, while the getter always
     * returns null.
     */
    override var mediationCallback: MediationCallback?
        get() {
            return null
        }
        set(value) {
            mapper.setMediationCallBack(value)
        }

    override val dspBranding: DSPBranding?
        get() = mapper.dspBranding

    override val headLine: String?
        get() = mapper.headLine

    override val callToAction: String?
        get() = mapper.callToAction

    override val body: String?
        get() = mapper.body

    override val logo: String?
        get() = mapper.logo

    override val mediaView: View?
        get() = mapper.mediaView

    override val imageURL: String?
        get() = mapper.imageURL

    override val starRating: Double?
        get() = mapper.starRating

    override val advertiser: String?
        get() = mapper.advertiser

    override val overrideImpressionHandling: Boolean
        get() = mapper.overrideImpressionHandling
    override val overrideClickHandling: Boolean
        get() = mapper.overrideClickHandling
    override val adType: AdType
        get() = AdType.NATIVE
    override val sdk: SDK
        get() = SDK.GAM
    override val ttl: Long
        get() = expiry
    override val landingUrl: String?
        get() = null
    override val aspectRatio: Float?
        get() = mapper.aspectRatio

    override fun trackViews(
        view: View,
        iconView: View?,
        viewMap: Map<String, View>?
    ) {
        // The base class runs first, then the mapper registers the same view, icon view and view
        // map.
        super.trackViews(view, iconView, viewMap)
        mapper.trackViews(view, iconView, viewMap)
    }

    override fun destroy() {
        mapper.destroy()
    }
}
