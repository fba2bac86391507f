/*
 * Presents a DorvaDor native ad to the mediation layer, reading its content fields through a
 * MediationNativeAdMapper on each access. Tracking calls run the base class behaviour first, then
 * the mapper's, and destroy releases the mapper.
 */
package com.dorvador.sdk.mediation.dorvador

import android.view.View
import androidx.annotation.Keep
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeAdMapper
import com.dorvador.sdk.mediation.SDK

@Keep
internal class DorvaDorNativeAd(
    private val mapper: MediationNativeAdMapper,
    private val expiry: Long
) : MediationNativeAd() {

    /**
     * Write-only in effect: a set value is handed to the mapper, and reading always yields null.
     */
    override var mediationCallback: MediationCallback?
        get() = null
        set(value) {
            mapper.setMediationCallback(value)
        }

    override val headLine: String? get() = mapper.headline

    override val dspBranding: DSPBranding? get() = mapper.dspBranding

    override val callToAction: String? get() = mapper.callToAction

    override val body: String? get() = mapper.body

    override val logo: String? get() = mapper.logo

    override val mediaView: View? get() = mapper.mediaView

    override val imageURL: String? get() = mapper.imageUrl

    override val starRating: Double? get() = mapper.starRating

    override val advertiser: String? get() = mapper.advertiser

    override val overrideImpressionHandling: Boolean get() = mapper.overrideImpressionHandling

    override val overrideClickHandling: Boolean get() = mapper.overrideClickHandling

    override val adType: AdType = AdType.NATIVE

    override val sdk: SDK = SDK.DORVADOR

    /**
     * Fixed at construction from expiry, unlike the mapper-backed fields.
     */
    override val ttl: Long = expiry

    override val ECPM: Double? get() = mapper.ecpm

    override val landingUrl: String? get() = mapper.landingUrl

    override val openUrlInApp: Boolean get() = mapper.openUrlInApp

    /**
     * The base class gets all three arguments; the mapper receives only the root view and the view
     * map, not iconView.
     */
    override fun trackViews(view: View, iconView: View?, viewMap: Map<String, View?>?) {
        super.trackViews(view, iconView, viewMap)
        mapper.trackViews(view, viewMap)
    }

    override fun recordImpression() {
        super.recordImpression()
        mapper.recordImpression()
    }

    override fun recordClicks() {
        super.recordClicks()
        mapper.recordClicks()
    }

    /**
     * Teardown is delegated to the mapper's release.
     */
    override fun destroy() {
        mapper.release()
    }
}
