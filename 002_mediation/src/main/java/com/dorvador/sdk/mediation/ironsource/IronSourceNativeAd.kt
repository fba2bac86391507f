/*
 * Adapts a LevelPlay native ad to the mediation native ad model. loadAd builds the ad with the
 * configured ad unit id as its placement name, sets this object as listener and starts loading.
 * The text getters read the loaded ad on every access, so they return null until it exists.
 * onAdLoaded fills the icon view, registers the ad with its layout, reports success, stores the
 * revenue as eCPM together with the ad unit, and logs an AD_ECPM event. Impressions and clicks
 * reach the mediation callback both from the LevelPlay listener and from recordImpression and
 * recordClicks.
 */
package com.dorvador.sdk.mediation.ironsource

import android.view.View
import android.widget.ImageView
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdLogger
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.EventType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.getFirstFewDecimalDigitsAsString
import com.dorvador.sdk.mediation.getRevenuePerImpression
import com.dorvador.sdk.mediation.dorvador.DSPBranding
import com.ironsource.mediationsdk.ads.nativead.LevelPlayMediaView
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAdListener
import com.ironsource.mediationsdk.ads.nativead.NativeAdLayout
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError

class IronSourceNativeAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
) : MediationNativeAd(), LevelPlayNativeAdListener {

    override var mediationCallback: MediationCallback? = null
    private var nativeAd: LevelPlayNativeAd? = null
    override val headLine: String?
        get() = nativeAd?.title
    override val callToAction: String?
        get() = nativeAd?.callToAction
    override val body: String?
        get() = nativeAd?.body
    /**
     * Null when the icon or its URI is missing. imageURL behaves the same way.
     */
    override val logo: String?
        get() = nativeAd?.icon?.uri?.toString()
    /**
     * Returns mv, a LevelPlayMediaView created along with this object, so it is never null even
     * before a load.
     */
    override val mediaView: View
        get() = mv
    override val imageURL: String?
        get() = nativeAd?.icon?.uri?.toString()
    /**
     * Star rating, landing URL and DSP branding have no LevelPlay source here and are always null.
     */
    override val starRating: Double?
        get() = null
    override val landingUrl: String?
        get() = null
    override val advertiser: String?
        get() = nativeAd?.advertiser
    override val dspBranding: DSPBranding?
        get() = null
    /**
     * Both flags are true no matter what state the ad is in.
     */
    override val overrideImpressionHandling: Boolean
        get() = true
    override val overrideClickHandling: Boolean
        get() = true
    override val adType: AdType = AdType.NATIVE
    override val sdk: SDK = SDK.IRONSOURCE
    override val ttl: Long
        get() = configuration.ttl
    /**
     * Both start null and are filled from adInfo when the load succeeds.
     */
    override var adUnit: String? = null
    override var eCPM: Double?=null

    private var adBidPrice: Double? = null

    override fun destroy() {
        // The safe call makes destroy before loadAd a no-op.
        nativeAd?.destroyAd()
    }

    fun loadAd() {
        nativeAd = LevelPlayNativeAd.Builder().withPlacementName(configuration.adUnitId).build()
        nativeAd?.apply {
            setListener(this@IronSourceNativeAd)
            loadAd()
        }
    }

    /**
     * Runs the base bookkeeping first, then forwards the impression to the mediation callback if
     * one was set by a successful load.
     */
    override fun recordImpression() {
        super.recordImpression()
        mediationCallback?.onAdImpression()
    }

    /**
     * Forwards to the mediation callback after the base handling, in the same way as
     * recordImpression.
     */
    override fun recordClicks() {
        super.recordClicks()
        mediationCallback?.onAdClicked()
    }

    val mv = LevelPlayMediaView(configuration.context)
    override fun onAdClicked(nativeAd: LevelPlayNativeAd?, adInfo: AdInfo?) {
        mediationCallback?.onAdClicked()
    }

    override fun onAdImpression(nativeAd: LevelPlayNativeAd?, adInfo: AdInfo?) {
        mediationCallback?.onAdImpression()
        // The LevelPlay revenue is converted to Double and passed through getRevenuePerImpression
        // before being reported with the ad unit and the "IRONSOURCE" label.
        mediationCallback?.onAdRevenuePaid(
            getRevenuePerImpression(
                adInfo!!.revenue.toDouble(),
                SDK.IRONSOURCE
            ),
            adInfo!!.adUnit,
            "IRONSOURCE"
        )
    }

    override fun onAdLoadFailed(nativeAd: LevelPlayNativeAd?, error: IronSourceError?) {
        // Only a non-null error is turned into an AdError carrying its code and message.
        if (error != null) {
            callback.onFailure(
                AdError(
                    error.errorCode,
                    error.errorMessage
                )
            )
        }
    }

    /**
     * The layout and icon view are created with the configuration context along with this object;
     * onAdLoaded later puts the loaded icon and ad into them.
     */
    val frml = NativeAdLayout(configuration.context)
    val iconv = ImageView(configuration.context)
    override fun onAdLoaded(nativeAd: LevelPlayNativeAd?, adInfo: AdInfo?) {
        // A missing icon sets a null drawable, which leaves the ImageView empty.
        iconv.setImageDrawable(nativeAd?.icon?.drawable)
        nativeAd?.let { frml.registerNativeAdViews(it) }
        // The returned callback is what every later impression, click and revenue event goes
        // through.
        mediationCallback = callback.onSuccess(this@IronSourceNativeAd)
        eCPM = adInfo?.revenue
        adUnit = adInfo?.adUnit
        // Logs under the request id, placement id, ad unit id and SDK; the revenue is sent as a
        // string built by getFirstFewDecimalDigitsAsString with 4, together with "USD" and the
        // precision from LevelPlay.
        AdLogger.logEvent(
            configuration.reqId, EventType.AD_ECPM,
            adType, configuration.placement.id, configuration.adUnitId, sdk,
            configuration = configuration,
            params = mapOf(
                "valueMicros" to getFirstFewDecimalDigitsAsString(4, adInfo!!.revenue.toDouble()),
                "currencyCode" to "USD",
                "precision" to adInfo!!.precision
            )
        )
    }


}
