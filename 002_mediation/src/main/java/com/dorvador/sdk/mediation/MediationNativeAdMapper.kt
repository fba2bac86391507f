/*
 * Holds a mediated native ad's assets, price, rating and branding as mutable nullable fields that
 * a subclass fills in. It also declares the hooks a subclass implements for view tracking,
 * impressions, clicks, callback wiring and teardown.
 */
package com.dorvador.sdk.mediation

import android.view.View
import com.dorvador.sdk.mediation.dorvador.DSPBranding

abstract class MediationNativeAdMapper {
    var advertiser: String? = null
    var headLine: String? = null
    var callToAction: String? = null
    var body: String? = null
    var logo: String? = null
    var mediaView : View? = null
    var imageURL : String ? = null;
    var landingUrl: String? = null
    var dspBranding : DSPBranding? = null
    var eCPM: Double? = null
    var overrideImpressionHandling = false
    var overrideClickHandling = false
    var starRating: Double? = null
    var aspectRatio: Float? = null
    var openUrlInApp = false

    /**
     * The default bodies here and for impressions and clicks do nothing, so a subclass that skips
     * an override records nothing.
     */
    open fun trackViews(view: View, iconView : View?, viewMap: Map<String, View>?) {}
    abstract fun destroy()
    open fun recordImpression() {}
    open fun recordClicks() {}

    abstract  fun setMediationCallBack(callback: MediationCallback?)

}
