/*
 * Adapts one already loaded DorvaDor ad to the mediation banner contract. Construction builds a
 * DorvaDorBannerAdView from the ad's html and size and registers this object as the view's
 * listener, so the view's click and impression events come back here. Those events go to
 * mediationCallback, which stays null until it is assigned, and the ad's tracking URLs are sent
 * through adLoader. destroy releases the view's content and clears the view's listener and ad.
 */
package com.dorvador.sdk.mediation.dorvador

import android.view.View
import android.view.ViewGroup

import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.PrecisionType
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.calculateRevenue

/**
 * Wraps a loaded DorvaDor banner ad for mediation.
 */
private class DorvaDorLoadedBannerAd(
    private val configuration: MediationAdConfiguration,
    private val ad: Ad,
    private val adLoader: AdLoader
) : MediationBannerAd, DorvaDorBannerViewListener {

    private val bannerAdView = DorvaDorBannerAdView(configuration.context).apply {
        listener = this@DorvaDorLoadedBannerAd
        // Missing fields fall back to defaults: no html gives an empty string, and with no size
        // the banner is 320 by 50.
        bannerAd = BannerAd(
            html = ad.html ?: "",
            width = ad.size?.width ?: 320,
            height = ad.size?.height ?: 50,
            openUrlInApp = ad.openUrlInApp
        )
    }

    override val view: View = bannerAdView
    override var mediationCallback: MediationCallback? = null

    override val adType: com.dorvador.sdk.mediation.AdType = com.dorvador.sdk.mediation.AdType.BANNER
    override val sdk: com.dorvador.sdk.mediation.SDK = com.dorvador.sdk.mediation.SDK.DORVADOR
    override val ttl: Long = configuration.ttl
    override val eCPM: Double? = ad.ecpm
    override val adUnit: String = resolveAdUnitId(ad, configuration)

    override fun destroy() {
        // The content is taken out of its parent before destroy is called on it. The reference is
        // then cleared, so a second destroy finds no content to release.
        bannerAdView.adContent?.let { content ->
            (content.parent as? ViewGroup)?.removeView(content)
        }
        bannerAdView.adContent?.destroy()
        bannerAdView.adContent = null
        bannerAdView.removeAllViews()
        bannerAdView.listener = null
        bannerAdView.bannerAd = null
    }

    private var impressionTracked = false

    override fun onAdClicked() {
        mediationCallback?.onAdClicked()
        ad.tracking?.click?.forEach { adLoader.trackUrl(it) }
    }

    override fun onAdImpression() {
        // The flag makes impressions count once per instance. Later calls return here, so
        // impression URLs and the paid event are not repeated, whereas clicks track again on every
        // call.
        if (impressionTracked) return
        impressionTracked = true
        mediationCallback?.onAdImpression()
        ad.tracking?.impression?.forEach { adLoader.trackUrl(it) }
        // Revenue is computed from the eCPM, with a missing eCPM treated as 0.0; a missing
        // currency is sent as an empty string.
        mediationCallback?.onPaidEvent(
            calculateRevenue(ad.ecpm ?: 0.0, SDK.DORVADOR),
            resolveAdUnitId(ad, configuration),
            "DORVADOR",
            ad.cur?.toString() ?: "",
            PrecisionType.ESTIMATED
        )
    }
}
