/*
 * Adapts a MediationNativeAdMapper to the MediationNativeAd contract for ads served through the
 * mediation layer. Most content properties are getters that read the mapper on every access, so
 * they reflect its current state; eCPM and ttl, by contrast, are copied once at construction. View
 * tracking, callback delivery and release are all passed through to the mapper.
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
class AdMobNativeAd(
    private val mapper: MediationNativeAdMapper,
    private val expiry: Long
) : MediationNativeAd() {
    override val sdk = SDK.ADMOB
    override val adType = AdType.NATIVE
    override var eCPM: Double? = mapper.ecpm
    override val starRating: Double? get() = mapper.starRating
    override val advertiser: String? get() = mapper.advertiser
    override val imageURL: String? get() = mapper.imageUrl
    /**
     * This adapter never supplies a landing URL.
     */
    override val landingUrl: String? = null
    override val logo: String? get() = mapper.logo
    override val body: String? get() = mapper.body
    override val callToAction: String? get() = mapper.callToAction
    override val headLine: String? get() = mapper.headline
    override val mediaView: View? get() = mapper.mediaView
    override val dspBranding: DSPBranding? get() = mapper.dspBranding
    override val overrideImpressionHandling: Boolean get() = mapper.overrideImpressionHandling
    override val overrideClickHandling: Boolean get() = mapper.overrideClickHandling
    /**
     * The setter forwards to the mapper but the getter always returns null, so reading it back
     * never shows the assigned callback.
     */
    override var mediationCallback: MediationCallback?
        get() = null
        set(value) {
            mapper.mediationCallback = value
        }
    override val ttl: Long = expiry
    override val aspectRatio: Float? get() = mapper.aspectRatio

    /**
     * The base class tracks first, then the mapper receives the root view and map; iconView
     * reaches only the base class.
     */
    override fun trackViews(view: View, iconView: View?, viewMap: Map<String, View?>?) {
        super.trackViews(view, iconView, viewMap)
        mapper.trackViews(view, viewMap)
    }

    /**
     * Releasing the mapper is the only cleanup this adapter performs.
     */
    override fun destroy() {
        mapper.release()
    }
}
