/*
 * Presents a native ad held by a MediationNativeAdMapper as a GAM MediationNativeAd. Content
 * fields, branding, aspect ratio and the impression and click handling flags are read live from
 * the mapper on each access, while callback binding, view tracking and release are delegated to
 * it. Only the lifetime comes from the constructor, and no landing URL is exposed.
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
class GAMNativeAd(private val mapper: MediationNativeAdMapper, private val expiry: Long) :
    MediationNativeAd() {

    /**
     * Setting binds the callback on the mapper, but reading always returns null, so callers cannot
     * get back the callback they set.
     */
    override var mediationCallback: MediationCallback?
        get() = null
        set(value) {
            mapper.bindMediationCallback(value)
        }

    /**
     * Evaluated once at construction, so later changes to mapper.ecpm are not reflected here.
     */
    override var eCPM: Double? = mapper.ecpm

    override val dspBranding: DSPBranding?
        get() = mapper.dspBranding

    override val headLine: String?
        get() = mapper.headline

    override val callToAction: String?
        get() = mapper.callToAction

    override val body: String?
        get() = mapper.body

    override val logo: String?
        get() = mapper.logo

    override val mediaView: View?
        get() = mapper.mediaView

    override val imageURL: String?
        get() = mapper.imageUrl

    override val starRating: Double?
        get() = mapper.starRating

    override val advertiser: String?
        get() = mapper.advertiser

    override fun trackViews(
        view: View,
        iconView: View?,
        viewMap: Map<String, View>?
    ) {
        // The base class runs first; the mapper then receives the root view and the view map, but
        // not iconView.
        super.trackViews(view, iconView, viewMap)
        mapper.trackViews(view, viewMap)
    }

    override val overrideImpressionHandling: Boolean
        get() = mapper.overrideImpressionHandling

    override val overrideClickHandling: Boolean
        get() = mapper.overrideClickHandling

    override fun destroy() {
        mapper.release()
    }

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
}
