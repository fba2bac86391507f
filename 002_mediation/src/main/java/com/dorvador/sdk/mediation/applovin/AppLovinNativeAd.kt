/*
 * Exposes a native ad prepared by a MediationNativeAdMapper as an AppLovin MediationNativeAd. Most
 * content properties read straight from the mapper, and view tracking, callback setting and
 * destroy are passed on to it, so the mapper is where the ad's data and callback live. landingUrl
 * is always null.
 */
package com.dorvador.sdk.mediation.applovin

import android.view.View
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeAdMapper
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.dorvador.DSPBranding

class AppLovinNativeAd(private val mapper: MediationNativeAdMapper, private val expiry: Long) :
    MediationNativeAd() {


    override fun trackViews(
        view: View,
        iconView: View?,
        viewMap: Map<String, View>?
    ) {
        // The base class handles the views first, then the mapper tracks the same views.
        super.trackViews(view, iconView, viewMap)
        mapper.trackViews(view, iconView, viewMap)
    }

    override val dspBranding: DSPBranding? get() = mapper.dspBranding

    override val headLine: String? get() = mapper.headLine

    override val callToAction: String? get() = mapper.callToAction

    override val body: String? get() = mapper.body

    override val logo: String? get() = mapper.logo

    override val mediaView: View? get() = mapper.mediaView

    override val imageURL: String? get() = mapper.imageURL

    override val starRating: Double? get() = mapper.starRating

    override val advertiser: String? get() = mapper.advertiser

    override val overrideImpressionHandling: Boolean
        get() = mapper.overrideImpressionHandling

    override val overrideClickHandling: Boolean
        get() = mapper.overrideClickHandling

    override val adType: AdType get() = AdType.NATIVE

    override fun destroy() {
        mapper.destroy()
    }

    override val sdk: SDK = SDK.APPLOVIN

    /**
     * The lifetime is fixed from the constructor's expiry rather than read from a configuration.
     */
    override val ttl: Long = expiry

    override val landingUrl: String? get() = null

    /**
     * The getter always returns null; a callback assigned here is handed to the mapper and cannot
     * be read back through this property.
     */
    override var mediationCallback: MediationCallback?
        get() = null
        set(value) {
            mapper.setMediationCallBack(value)
        }
}
