/*
 * Wraps an AppLovin MAX banner view so the mediation layer can load, show and release it as a
 * MediationBannerAd. loadAd builds and starts the MaxAdView with this object as its listener, and
 * AppLovin then calls the listener methods below. Those methods log the eCPM, report success or
 * failure through the load callback, and forward impression, revenue and click events. The
 * MediationCallback returned by onSuccess is stored and used by the later event handlers, so
 * display and click events are only forwarded after a successful load.
 */
package com.dorvador.sdk.mediation.applovin

import android.view.View
import android.widget.FrameLayout
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdLogger
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.EventType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.getFirstFewDecimalDigitsAsString
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils

/**
 * Used for displaying banner ads.
 */
class AppLovinBannerAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
) : MediationBannerAd, MaxAdViewAdListener {

    override var mediationCallback: MediationCallback? = null
    private var adView: MaxAdView? = null

    fun loadAd() {
        val adSizes = configuration.adSize
        // The first requested size decides the height; a null or empty size list falls back to 50
        // dp, which selects a standard banner.
        val height: Int = adSizes?.firstOrNull()?.height ?: 50

        // Only exact heights map to other formats: 250 selects MREC, 90 selects LEADER, and any
        // other height, such as 60, becomes BANNER.
        val adFormat = when (height) {
            250 -> MaxAdFormat.MREC
            90 -> MaxAdFormat.LEADER
            else -> MaxAdFormat.BANNER
        }

        adView = MaxAdView(configuration.adUnitId, adFormat).apply {
            setListener(this@AppLovinBannerAd)
            // The width fills the parent, while the height is the chosen dp value converted to
            // pixels using the configuration's context.
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                AppLovinSdkUtils.dpToPx(configuration.context, height)
            )
            setExtraParameter("allow_pause_auto_refresh_immediately", "true")
            // Auto-refresh is stopped after the extra parameter is set and before the first load,
            // so the view keeps the ad loaded here rather than rotating in new ones.
            stopAutoRefresh()
            loadAd()
        }
    }

    override val view: View? get() = adView

    override val adType: AdType = AdType.BANNER

    override val sdk: SDK = SDK.APPLOVIN

    override fun onAdLoaded(ad: MaxAd) {
        // eCPM and adUnit are filled before onSuccess hands this object out, so the caller already
        // sees them.
        eCPM = ad.revenue
        adUnit = ad.adUnitId
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_ECPM,
            adType,
            configuration.placement.id,
            configuration.adUnitId,
            sdk,
            configuration = configuration,
            params = mutableMapOf<String, String>().apply {
                this["valueMicros"] = getFirstFewDecimalDigitsAsString(4, ad.revenue)
                this["currencyCode"] = "USD"
                this["precision"] = ad.revenuePrecision
            }
        )
        mediationCallback = callback.onSuccess(this)
    }

    override fun onAdDisplayed(ad: MaxAd) {
        mediationCallback?.onAdImpression()
        mediationCallback?.onAdRevenuePaid(ad.revenue, ad.adUnitId, "APPLOVIN")
    }

    override fun onAdHidden(ad: MaxAd) {}

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        callback.onFailure(AdError(error.code, error.message))
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {}

    override fun onAdClicked(ad: MaxAd) {
        mediationCallback?.onAdClicked()
    }

    override fun onAdExpanded(ad: MaxAd) {}

    override fun onAdCollapsed(ad: MaxAd) {}

    override fun destroy() {
        // After destroy the view property returns null.
        adView?.destroy()
        adView = null
    }

    override var eCPM: Double? = null

    override var adUnit: String? = null

    override val ttl: Long
        get() = configuration.ttl
}
