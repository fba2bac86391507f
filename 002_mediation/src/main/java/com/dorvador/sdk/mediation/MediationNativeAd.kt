/*
 * Base class for native ads: subclasses supply headline, body, images, rating, branding and a
 * callback, while a few members carry defaults.
 */
package com.dorvador.sdk.mediation

import android.view.View

import androidx.annotation.Keep

import com.dorvador.sdk.mediation.dorvador.DSPBranding

@Keep
public abstract class MediationNativeAd : Ad {

    /**
     * Null by default, so a subclass that knows no ratio leaves it unset.
     */
    open val aspectRatio: Float? = null

    abstract val headLine: String?

    abstract val callToAction: String?

    abstract val body: String?

    abstract val logo: String?

    abstract val mediaView: View?

    abstract val imageURL: String?

    abstract val starRating: Double?

    abstract val landingUrl: String?

    abstract val advertiser: String?

    abstract val dspBranding: DSPBranding?

    open val openUrlInApp: Boolean = false

    abstract val overrideImpressionHandling: Boolean

    abstract val overrideClickHandling: Boolean

    abstract var mediationCallback: MediationCallback?

    open fun trackViews(
        view: View,
        iconView: View?,
        viewMap: Map<String, View>?
    ) {
    }

    /**
     * Does nothing unless overridden; the same holds for trackViews and recordClicks.
     */
    open fun recordImpression() {}

    open fun recordClicks() {}
}
