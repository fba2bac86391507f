/*
 * Abstract native reward ad that supplies a rendering view with creative assets, DSP branding and
 * a landing URL. It also carries flags telling that view whether the app handles impressions and
 * clicks itself. recordImpression, recordClicks and trackViews do nothing unless a subclass
 * overrides them.
 */
package com.dorvador.sdk.mediation

import android.view.View
import androidx.annotation.Keep
import com.dorvador.sdk.mediation.dorvador.DSPBranding
import com.google.gson.JsonObject

@Keep
abstract class MediationNativeRewardAd: Ad {
    abstract val headLine: String?
    abstract val body: String?
    abstract val callToAction: String?
    abstract val advertiser: String?
    abstract val logo: String?
    abstract val imageURL: String?
    abstract val mediaView: View?
    abstract val starRating: Double?
    abstract val dspBranding: DSPBranding?
    abstract val landingUrl: String?
    abstract val overrideImpressionHandling: Boolean
    abstract val overrideClickHandling: Boolean
    abstract var mediationCallback: MediationCallback?
    open val openUrlInApp: Boolean = false
    open val aspectRatio: Float? = null
    open val hasReward: Boolean = false
    open val reward: JsonObject? = null

    /**
     * With these no-op defaults, a subclass that does not override them reports nothing when
     * MediationNativeRewardAdView calls them.
     */
    open fun recordImpression() {}
    open fun recordClicks() {}
    open fun trackViews(view: View, iconView: View?, viewMap: Map<String, View>?) {}
    override val eCPM: Double?
        get() = super.eCPM
    override val adUnit: String?
        get() = super.adUnit
}
