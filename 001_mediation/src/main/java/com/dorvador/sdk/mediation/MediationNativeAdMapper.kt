package com.dorvador.sdk.mediation

import android.view.View
import android.widget.FrameLayout

import com.dorvador.sdk.mediation.dorvador.DSPBranding

/**
 * Mutable holder for native ad fields. Each field is a public var with a setter, or a reset for
 * overrideImpressionHandling. release and setMediationCallback are left to subclasses, which must
 * also store the callback.
 */
public abstract class MediationNativeAdMapper {

    @JvmField
    public var headline: String? = null

    @JvmField
    public var callToAction: String? = null

    @JvmField
    public var body: String? = null

    @JvmField
    public var logo: String? = null

    @JvmField
    public var imageUrl: String? = null

    @JvmField
    public var mediaView: View? = null

    @JvmField
    public var landingUrl: String? = null

    @JvmField
    public var advertiser: String? = null

    @JvmField
    public var dspBranding: DSPBranding? = null

    @JvmField
    public var starRating: Double? = null

    @JvmField
    public var overrideImpressionHandling: Boolean = false

    @JvmField
    public var overrideClickHandling: Boolean = false

    @JvmField
    public var ecpm: Double? = null

    @JvmField
    public var aspectRatio: Float? = null

    @JvmField
    public var openUrlInApp: Boolean = false

    public fun setHeadLine(headLine: String?) {
        this.headline = headLine
    }

    public fun setCallToAction(callToAction: String?) {
        this.callToAction = callToAction
    }

    public fun setBody(body: String?) {
        this.body = body
    }

    public fun setLogo(logo: String?) {
        this.logo = logo
    }

    public fun setImageUrl(imageUrl: String?) {
        this.imageUrl = imageUrl
    }

    public fun setLandingUrl(impressionUrl: String?) {
        this.landingUrl = impressionUrl
    }

    public fun setAdvertiser(landingUrl: String?) {
        this.advertiser = landingUrl
    }

    public fun setDspBranding(value: DSPBranding?) {
        this.dspBranding = value
    }

    public fun getStarRating(): Double? = starRating

    public fun setStarRating(value: Double?) {
        this.starRating = value
    }

    /**
     * This only sets the flag to false; to make it true, the public field must be written
     * directly.
     */
    public fun resetOverrideImpressionHandling() {
        this.overrideImpressionHandling = false
    }
    public fun setOverrideClickHandling(value: Boolean) {
        this.overrideClickHandling = value
    }

    public fun setEcpm(value: Double?) {
        this.ecpm = value
    }

    public fun setAspectRatio(value: Float?) {
        this.aspectRatio = value
    }

    public fun setOpenUrlInApp(value: Boolean) {
        this.openUrlInApp = value
    }

    /**
     * Abstract, so each subclass decides what to free.
     */
    public abstract fun release()

    public open fun recordImpression(): Unit {}

    public open fun recordClicks(): Unit {}

    /**
     * The callback is non-null, and this class keeps no field for it.
     */
    public abstract fun setMediationCallback(mediationCallback: MediationCallback)

    /**
     * The parameter takes only a FrameLayout, but the field is typed View, so other views can be
     * assigned to the field directly.
     */
    public fun setMediaView(value: FrameLayout?) {
        this.mediaView = value
    }

    /**
     * The default does nothing; Map<*,*> leaves key and value types unchecked, so an override must
     * cast them.
     */
    open fun trackViews(view: View, allowableMediaView: Map<*,*>?) {

    }
}
