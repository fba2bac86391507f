/*
 * Exposes a native reward ad as a view over a DorvaDorMapper, with each asset property reading the
 * mapper's value at access time. Assigning a callback stores it in the mapper's callback holder.
 * Impressions and clicks run the superclass handling first and then the mapper's recording.
 * Impression handling is never overridden, while click handling follows the mapper's setting.
 */
package com.dorvador.sdk.mediation.dorvador

import android.view.View
import android.view.ViewGroup
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeRewardAd
import com.dorvador.sdk.mediation.SDK
import com.google.gson.JsonObject

class DorvaDorNativeRewardAd(
    private val mapper: DorvaDorNativeAdLoader.DorvaDorMapper,
    override val ttl: Long,
    override val adUnit: String?,
) : MediationNativeRewardAd() {

    /**
     * In effect the callback can only be written: the getter returns null even after a callback is
     * set, so reading it back never shows the callback held by the mapper.
     */
    override var mediationCallback: MediationCallback?
        get() = null
        set(value) {
            mapper.callbackHolder.mediationCallback = value
        }
    override val adType = AdType.NATIVE_REWARD

    override val sdk = SDK.DORVADOR

    override val eCPM: Double?
        get() = mapper.ecpm
    override val advertiser: String?
        get() = mapper.advertiser
    override val headLine: String?
        get() = mapper.headline
    override val callToAction: String?
        get() = mapper.callToAction
    override val body: String?
        get() = mapper.body
    override val logo: String?
        get() = mapper.logo
    /**
     * Every read detaches the mapper's view from its parent, so a second read while the view is
     * shown elsewhere pulls it out of that layout.
     */
    override val mediaView: View?
        get() {
            // Detach the view from its current parent so it can be attached again.
            (mapper.mediaView?.parent as? ViewGroup)?.removeView(mapper.mediaView)
            return mapper.mediaView
        }
    override val imageURL: String?
        get() = mapper.imageUrl
    override val landingUrl: String?
        get() = mapper.landingUrl
    override val dspBranding: DSPBranding?
        get() = mapper.dspBranding
    override val starRating: Double?
        get() = mapper.starRating
    override val overrideImpressionHandling: Boolean
        get() = false
    override val overrideClickHandling: Boolean
        get() = mapper.overrideClickHandling
    override val openUrlInApp: Boolean
        get() = mapper.openUrlInApp
    override val hasReward: Boolean
        get() = mapper.hasReward
    override val reward: JsonObject?
        get() = mapper.reward

    override fun destroy() {
    }

    /**
     * The superclass runs first and the mapper records the impression after it; any protection
     * against repeated calls lies with those two.
     */
    override fun recordImpression() {
        super.recordImpression()
        mapper.recordImpression()
    }

    /**
     * Only delegates to the base implementation and adds no tracking of its own.
     */
    override fun trackViews(
        view: View,
        nonClickableView: View?,
        clickableViews: Map<String, View>?,
    ) {
        super.trackViews(view, nonClickableView, clickableViews)
    }

    /**
     * Follows the same order as recordImpression: base handling first, then the mapper records the
     * click.
     */
    override fun recordClicks() {
        super.recordClicks()
        mapper.recordClick()
    }

}
