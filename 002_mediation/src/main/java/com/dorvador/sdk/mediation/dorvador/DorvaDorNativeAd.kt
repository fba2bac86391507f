/*
 * Presents a native ad to the mediation layer by reading every asset and flag from a
 * MediationNativeAdMapper. Record and track calls run the base class first and then the mapper.
 * The mapper holds the mediation callback, so the host's callback reaches the mapper through the
 * setter. Only adType, sdk and ttl are fixed here, with ttl set from the expiry passed in.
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
class DorvaDorNativeAd(
    private val mapper: MediationNativeAdMapper,
    private val expiry: Long
) : MediationNativeAd() {

    override val headLine: String?
        get() = mapper.headLine

    override val dspBranding: DSPBranding?
        get() = mapper.dspBranding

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

    // Callbacks are held by the mapper, so none is exposed here
    override var mediationCallback: MediationCallback?
        get() = null
        set(value) {
            mapper.setMediationCallBack(value)
        }

    override fun trackViews(view: View, iconView: View?, viewMap: Map<String, View>?) {
        super.trackViews(view, iconView, viewMap)
        // The base class tracks first, then the mapper gets the same view, icon and map.
        mapper.trackViews(view, iconView, viewMap)
    }

    override fun destroy() {
        // Only the mapper is told to destroy; the base class is not called.
        mapper.destroy()
    }

    override fun recordClicks() {
        super.recordClicks()
        // For DorvaDorMapper this sends click trackers and notifies its callback.
        mapper.recordClicks()
    }

    override fun recordImpression() {
        super.recordImpression()
        // For DorvaDorMapper this reports impression, tracker URLs and revenue.
        mapper.recordImpression()
    }

    override val adType: AdType
        get() = AdType.NATIVE

    override val eCPM: Double?
        get() = mapper.eCPM

    override val sdk: SDK
        get() = SDK.DORVADOR

    /**
     * Fixed at construction rather than read from the mapper.
     */
    override val ttl: Long
        get() = expiry
    override val landingUrl: String?
        get() = mapper.landingUrl
    override val openUrlInApp: Boolean
        get() = mapper.openUrlInApp
}
