/*
 * Wraps one banner from the ad loader so the mediation layer can show it. loadAd asks a lazily
 * built AdLoader for a banner. On success it creates a DorvaDorBannerAdView, registers itself as
 * that view's listener, stores the trackers and bid price, and hands the ad's HTML and size to the
 * view. It then passes itself to the load callback and keeps the MediationCallback that comes
 * back. The view later reports clicks and impressions through the listener methods, which forward
 * them to that callback and send the stored tracker URLs; destroy tears the view down.
 */
package com.dorvador.sdk.mediation.dorvador

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.annotation.Keep
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.getRevenuePerImpression

@Keep
class DorvaDorBannerAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
) : MediationBannerAd, DorvaDorBannerViewListener {
    /**
     * Null until a load succeeds and again after destroy; the view getter returns it as is.
     */
    private var bannerView: DorvaDorBannerAdView? = null
    private var impressionTrackers: List<String>? = null
    private var clickTrackers: List<String>? = null
    /**
     * Null before a load or when the ad carried no price; eCPM exposes it unchanged.
     */
    private var adBidPrice: Double? = null
    private val adLoader: AdLoader by lazy { DorvaDorAdLoader() }
    override var mediationCallback: MediationCallback? = null

    /**
     * Used only for revenue, where a missing price counts as 0.0 instead of null.
     */
    private fun resolvedBidPrice(): Double = adBidPrice ?: 0.0
    override val view: View? get() = bannerView
    override val adType: AdType = AdType.BANNER

    override val eCPM: Double?
        get() = adBidPrice

    override val adUnit: String?
        get() = configuration.adUnitId

    override val sdk: SDK = SDK.DORVADOR

    override val ttl: Long
        get() = configuration.ttl

    /**
     * The view is detached, its web content is stopped and destroyed, and the view reference is
     * dropped; trackers, the bid price and the callback are kept.
     */
    override fun destroy() {
        bannerView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            destroyWebViews(it)
        }
        bannerView = null
    }

    /**
     * Walks the view tree depth first, stopping and destroying every WebView found; only
     * ViewGroups are descended into.
     */
    private fun destroyWebViews(view: View) {
        if (view is WebView) {
            view.stopLoading()
            view.destroy()
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) destroyWebViews(view.getChildAt(i))
        }
    }

    /**
     * Nothing is shown until this runs and succeeds; before then view, eCPM and the trackers are
     * all null.
     */
    fun loadAd() {
        adLoader.loadAd(configuration, configuration.context, adType, object : AdListener {
            override fun onAdLoaded(ad: Ad) {
                bannerView = DorvaDorBannerAdView(configuration.context).also {
                    it.setListener(this@DorvaDorBannerAd)
                }
                clickTrackers = ad.tracking?.click
                impressionTrackers = ad.tracking?.impression
                adBidPrice = ad.ecpm
                // When the ad has no HTML, the view still exists but bannerAd stays unset, so it
                // never builds a WebView.
                bannerView?.let { bannerView ->
                    ad.html?.let {
                        // Falls back to a 320x50 banner when the ad has no size
                        bannerView.bannerAd = BannerAd(
                            it, ad.size?.width ?: 320,
                            ad.size?.height ?: 50,
                            ad.openUrlInApp
                        )
                    }
                }
                // All fields are filled before this call so the host can already read view and
                // eCPM inside onSuccess.
                mediationCallback = callback.onSuccess(this@DorvaDorBannerAd)
            }

            override fun onAdLoadFailure(adError: AdError) {
                // A failure stores nothing, so view stays null.
                callback.onFailure(adError)
            }
        })
    }

    override fun onAdClicked() {
        mediationCallback?.onAdClicked()
        // The host hears of the click first, then each click URL is sent through the loader, one
        // call per URL.
        clickTrackers?.forEach { adLoader.recordTrackers(it) }
    }

    override fun onAdImpression() {
        mediationCallback?.onAdImpression()
        impressionTrackers?.forEach { adLoader.recordTrackers(it) }
        // Revenue is reported after the impression trackers are sent, from the bid price or 0.0.
        mediationCallback?.onAdRevenuePaid(getRevenuePerImpression(resolvedBidPrice(), SDK.DORVADOR), configuration.adUnitId, SDK.DORVADOR.name)
    }

}
