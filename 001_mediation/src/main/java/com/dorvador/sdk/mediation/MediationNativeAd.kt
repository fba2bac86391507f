/*
 * Base for native ads: subclasses supply the creative fields, the two override flags and the
 * callback. eCPM and adUnit return null here, and recordImpression, recordClicks and trackViews do
 * nothing unless a subclass overrides them.
 */
package com.dorvador.sdk.mediation

import android.view.View

import androidx.annotation.Keep

import com.dorvador.sdk.mediation.dorvador.DSPBranding

@Keep
public abstract class MediationNativeAd : Ad {

    /**
     * False unless a subclass overrides it.
     */
    public open val openUrlInApp: Boolean = false

    /**
     * These abstract values have no backing here, so each subclass chooses how it stores or
     * computes them.
     */
    public abstract val headLine: String?
    public abstract val callToAction: String?
    public abstract val body: String?
    public abstract val logo: String?
    public abstract val mediaView: View?
    public abstract val imageURL: String?
    public abstract val starRating: Double?
    public abstract val landingUrl: String?
    public abstract val advertiser: String?
    public abstract val dspBranding: DSPBranding?
    public abstract val overrideImpressionHandling: Boolean
    /**
     * Nothing in this class reads either override flag.
     */
    public abstract val overrideClickHandling: Boolean
    /**
     * A var, so a subclass must provide both a getter and a setter.
     */
    public abstract var mediationCallback: MediationCallback?
    public open fun recordImpression(): Unit {}
    public open fun recordClicks(): Unit {}

    /**
     * A getter fixed at null, so subclasses override it to report a price.
     */
    override val eCPM: Double?
        get() = null

    override val adUnit: String?
        get() = null

    /**
     * Null means no aspect ratio is given.
     */
    public open val aspectRatio: Float? = null

    /**
     * The default ignores all three arguments.
     */
    public open fun trackViews(
        view: View,
        iconView: View?,
        viewMap: Map<String, View>?
    ): Unit {}
}
