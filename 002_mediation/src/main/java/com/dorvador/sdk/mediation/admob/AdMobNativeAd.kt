/*
 * Exposes a native ad held by a MediationNativeAdMapper through the MediationNativeAd contract.
 * Almost every content field is read live from the mapper, while ttl comes from the constructor's
 * expiry. Callback wiring, view tracking and destruction are handed to the mapper.
 */
package com.dorvador.sdk.mediation.admob

import android.view.View
import androidx.annotation.Keep
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeAdMapper
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.dorvador.DSPBranding

@Keep
internal class AdMobNativeAd(private val mapper: MediationNativeAdMapper, private val expiry: Long) : MediationNativeAd() {
    override val adType: AdType
        get() = AdType.NATIVE
    override val sdk: SDK
        get() = SDK.ADMOB
    override val ttl: Long
        get() = expiry
    /**
     * Copied once at construction; later changes on the mapper are not seen, and assigning here
     * does not update the mapper.
     */
    override var eCPM: Double? = mapper.eCPM
    override val headLine: String?
        get() = mapper.headLine
    override val callToAction: String?
        get() = mapper.callToAction
    override val aspectRatio: Float?
        get() = mapper.aspectRatio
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
    /**
     * Always null, whatever the mapper holds.
     */
    override val landingUrl: String?
        get() = null
    override val dspBranding: DSPBranding?
        get() = mapper.dspBranding

    /**
     * Passed through from the mapper unchanged, as is overrideClickHandling below.
     */
    override val overrideImpressionHandling: Boolean
        get() = mapper.overrideImpressionHandling

    override val overrideClickHandling: Boolean
        get() = mapper.overrideClickHandling

    // The callback is handed to the mapper; this ad keeps no reference of its own.
    override var mediationCallback: MediationCallback?
        get() = null
        set(value) {
            // Because the getter returns null, reading the property back after assigning gives
            // null; the value exists only inside the mapper.
            mapper.setMediationCallBack(value)
        }

    /**
     * The base class tracking runs first, then the mapper receives the same views and map.
     */
    override fun trackViews(view: View, iconView: View?, viewMap: Map<String, View>?) {
        super.trackViews(view, iconView, viewMap)
        mapper.trackViews(view, iconView, viewMap)
    }

    /**
     * All cleanup is left to the mapper; this object holds nothing else to release.
     */
    override fun destroy() {
        mapper.destroy()
    }
}
