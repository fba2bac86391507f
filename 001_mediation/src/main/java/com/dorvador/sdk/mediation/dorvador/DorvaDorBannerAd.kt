/*
 * Loads a DorvaDor banner and bridges its view events to the mediation host. loadAd asks
 * DorvaDorAdLoader for a banner; on success it builds a DorvaDorBannerAdView, records the trackers
 * and bid price, then calls callback.onSuccess and keeps the returned MediationCallback. The view
 * later reports clicks and impressions back through the DorvaDorBannerViewListener methods, which
 * forward them to that callback.
 */
package com.dorvador.sdk.mediation.dorvador

import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.normalizeRevenue

@Keep
internal class DorvaDorBannerAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
) : MediationBannerAd, DorvaDorBannerViewListener {

    /**
     * Null before a successful load and after destroy; the view property exposes it directly.
     */
    private var bannerView: DorvaDorBannerAdView? = null
    private val adLoader: AdLoader by lazy {
        DorvaDorAdLoader()
    }
    private var clickTrackers: List<String>? = null
    private var impressionTrackers: List<String>? = null
    override var mediationCallback: MediationCallback? = null
    private var adBidPrice: Double? = null

    override val view: View? get() = bannerView
    override val adType: AdType get() = AdType.BANNER
    override val sdk: SDK get() = SDK.DORVADOR
    override val ttl: Long get() = configuration.ttl
    override val eCPM: Double? get() = adBidPrice
    override val adUnit: String? get() = configuration.adUnitId

    /**
     * A missing eCPM reads as 0.0, so the paid event at impression still carries a number.
     */
    private fun resolvedBidPrice(): Double = adBidPrice ?: 0.0

    /**
     * Detaches the WebView from its parent before destroying it; clearing bannerView makes view
     * return null afterwards.
     */
    override fun destroy() {
        bannerView?.webView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.destroy()
        }
        bannerView = null
    }

    fun loadAd() {
        adLoader.loadAd(configuration, configuration.context, adType, object : AdListener {
            override fun onAdLoaded(ad: Ad) {
                bannerView = DorvaDorBannerAdView(configuration.context)
                bannerView?.setListener(this@DorvaDorBannerAd)
                clickTrackers = ad.tracking?.click
                impressionTrackers = ad.tracking?.impression
                val rawResponse = ad.html
                adBidPrice = ad.ecpm
                // Without HTML no BannerAd is set, so the view never creates a WebView, yet
                // success is still reported below.
                if (rawResponse != null) {
                    // Falls back to a 320x50 banner when the response carries no size
                    bannerView?.bannerAd = BannerAd(
                        rawResponse,
                        ad.size?.width ?: 320,
                        ad.size?.height ?: 50,
                        ad.openUrlInApp
                    )
                }
                // Called last so that view and eCPM are already filled when the host reads them;
                // until it returns, mediationCallback is null and the safe calls in the listener
                // methods skip the host.
                mediationCallback = callback.onSuccess(this@DorvaDorBannerAd)
            }

            override fun onAdFailed(adError: AdError) {
                callback.onFailure(adError)
            }
        })
    }

    override fun onAdClicked() {
        mediationCallback?.onAdClicked()
        clickTrackers?.forEach {
            adLoader.cancelLoad(it)
        }
    }

    override fun onAdImpression() {
        mediationCallback?.onAdImpression()
        impressionTrackers?.forEach {
            adLoader.cancelLoad(it)
        }
        // Sent after the impression, with the bid price from the load, normalised for DORVADOR.
        mediationCallback?.onPaidEvent(
            resolvedBidPrice().normalizeRevenue(SDK.DORVADOR),
            configuration.adUnitId,
            "DORVADOR"
        )
    }
}
