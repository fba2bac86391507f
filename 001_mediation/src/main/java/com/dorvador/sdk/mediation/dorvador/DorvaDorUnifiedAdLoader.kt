/*
 * Requests an ad of unified type, then exposes it as either a banner in a DorvaDorBannerAdView or
 * a native ad built from an inner mapper, depending on the type the server returns; any other type
 * fails with error 505. The loader itself is what the caller's onSuccess receives, so the caller
 * reads bannerAd or nativeAd from it, and a single load sets only one of them. The callback
 * returned by onSuccess is stored in mediationCallback and shared by the loader, the banner
 * wrapper and the native mapper. For banners, the loader also listens to the banner view's click
 * and impression events.
 */
package com.dorvador.sdk.mediation.dorvador

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeAdMapper
import com.dorvador.sdk.mediation.MediationNativeCustomFormatAd
import com.dorvador.sdk.mediation.MediationUnifiedAd
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.dorvador.view.DorvaDorMediaView
import com.dorvador.sdk.mediation.dorvador.view.MediaContent

/*
 * Loads an DorvaDor unified ad, which is delivered either as a banner or as a native ad.
 */
@Keep
class DorvaDorUnifiedAdLoader(
        private val configuration: MediationAdConfiguration,
        private val unifiedAdCallback:
                MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>,
) : MediationUnifiedAd, DorvaDorBannerViewListener {

    /**
     * Created on first use; both the banner listener methods and the native mapper hand their
     * tracker URLs to this instance.
     */
    private val adLoader: AdLoader by lazy { DorvaDorAdLoader() }
    /**
     * Null until a load succeeds; after that, the UnifiedBannerAd setter or the mapper's
     * setMediationCallback can replace it.
     */
    override var mediationCallback: MediationCallback? = null
    override var bannerAd: MediationBannerAd? = null
        private set
    override var nativeAd: MediationNativeAd? = null
        private set
    /**
     * These three fields are set only on the banner path. On a native load the tracker lists stay
     * null, so onAdClicked and onAdImpression only notify the callback.
     */
    private var bannerView: DorvaDorBannerAdView? = null
    private var clickTrackers: List<String>? = null
    private var impressionTrackers: List<String>? = null

    /**
     * This loader never produces a custom native format ad.
     */
    override val nativeCustomFormatAd: MediationNativeCustomFormatAd? = null

    /**
     * Nothing is requested until this is called, and fields from an earlier call are not reset.
     */
    fun loadUnifiedAd() {

        adLoader.loadAd(
                configuration,
                context = configuration.context,
                adType = AdType.UNIFIED,
                object : AdListener {

                    override fun onAdLoaded(ad: Ad) {
                        // Branches on the type the server reports, not on the UNIFIED type that
                        // was requested.
                        when (ad.adType) {
                            AdType.BANNER -> {
                                // Registering this loader as the view's listener routes the view's
                                // click and impression events to onAdClicked and onAdImpression
                                // below.
                                bannerView = DorvaDorBannerAdView(configuration.context)
                                bannerView?.setListener(this@DorvaDorUnifiedAdLoader)

                                clickTrackers = ad.tracking?.click
                                impressionTrackers = ad.tracking?.impression
                                // When html is null no content is set on the view, but the wrapper
                                // is still built and success is still reported.
                                ad.html?.let { html ->
                                    // Falls back to a 320x50 banner when the ad has no size.
                                    bannerView?.setBannerAd(
                                            bannerAd =
                                                    BannerAd(
                                                            html = html,
                                                            width = ad.size?.width ?: 320,
                                                            height = ad.size?.height ?: 50,
                                                            openUrlInApp = ad.openUrlInApp
                                                    )
                                    )
                                }
                                // Built after the content is set and before onSuccess, so bannerAd
                                // is ready when the caller reads it.
                                bannerAd = UnifiedBannerAd(configuration, bannerView)

                                mediationCallback = unifiedAdCallback.onSuccess(this@DorvaDorUnifiedAdLoader)
                            }
                            AdType.NATIVE -> {
                                // nativeAd is likewise set before onSuccess, and bannerAd stays
                                // null on this path.
                                nativeAd = DorvaDorNativeAd(
                                        nativeAdContent = DorvaDorMapper(
                                                ad = ad,
                                                context = configuration.context,
                                        ),
                                        ttl = configuration.ttl,
                                )
                                mediationCallback = unifiedAdCallback.onSuccess(this@DorvaDorUnifiedAdLoader)
                            }
                            else -> unifiedAdCallback.onFailure(
                                    AdError(
                                            505,
                                            "Unsupported Ad type received",
                                    )
                            )
                        }
                    }

                    override fun onAdFailed(adError: AdError) = unifiedAdCallback.onFailure(adError)
                },
        )
    }

    /**
     * Left empty; the banner view and ad objects are not released here.
     */
    override fun destroy() {
    }

    /**
     * Unlike the mapper in DorvaDorNativeAdLoader, this one sets no star rating and sends no paid
     * event on impression.
     */
    inner class DorvaDorMapper(
            val ad: Ad,
            context: Context,
    ) : MediationNativeAdMapper() {

        init {
            headline = ad.title
            callToAction = ad.cta
            body = ad.body
            logo = ad.logo
            imageUrl = ad.mainImage
            dspBranding = ad.dspBranding
            mediaView =
                    DorvaDorMediaView(context).apply {
                        mediaContent = MediaContent(videoUrl = ad.mainImage)
                    }
            landingUrl = ad.destUrl
            // The advertiser field receives the destination URL, the same value as landingUrl.
            advertiser = ad.destUrl
            openUrlInApp = ad.openUrlInApp

            overrideClickHandling = false
            finishMapping()
        }

        /**
         * Notifies the loader's shared callback, then hands each click tracker URL to adLoader; a
         * null tracking block or list passes nothing.
         */
        override fun recordClicks() {
            mediationCallback?.onAdClicked()
            ad.tracking?.click?.forEach { adLoader.cancelLoad(url = it) }
        }

        /**
         * Uses the same order as clicks; unlike the other native loader, it reports no revenue
         * afterwards.
         */
        override fun recordImpression() {
            mediationCallback?.onAdImpression()
            ad.tracking?.impression?.forEach { adLoader.cancelLoad(url = it) }
        }

        override fun release() {
        }

        /**
         * Writes the enclosing loader's field, so the native mapper and the loader's own listener
         * methods share one callback.
         */
        override fun setMediationCallback(callback: MediationCallback) {
            mediationCallback = callback
        }

        override fun trackViews(
            containerView: View,
            clickableAssetViews: Map<String, View>,
        ) { }
    }

    /**
     * Adapts the banner view to MediationBannerAd. It reports the unified type and the DORVADOR
     * SDK, has no ad unit or eCPM, and takes its TTL from the load configuration.
     */
    inner class UnifiedBannerAd(
            private val configuration: MediationAdConfiguration,
            private val adView: DorvaDorBannerAdView?,
    ) : MediationBannerAd {

        override fun getView(): View? = adView

        // The callback is kept by the enclosing loader, so this getter always returns null.
        override var mediationCallback: MediationCallback?
            get() = null
            set(value) {
                // Writing to the loader's field keeps one callback for banner events, since those
                // arrive through the loader's own listener methods.
                this@DorvaDorUnifiedAdLoader.mediationCallback = value
            }

        override fun getAdType(): AdType = AdType.UNIFIED

        override fun getSdk(): SDK = SDK.DORVADOR

        override fun getAdUnit(): String? = null

        override fun getECPM(): Double? = null

        override fun getTtl(): Long = configuration.ttl

        override fun destroy() {
        }
    }

    /**
     * Called by the banner view as its listener. It notifies the callback, then hands each click
     * tracker stored at load time to adLoader.
     */
    override fun onAdClicked() {
        mediationCallback?.onAdClicked()
        clickTrackers?.forEach { adLoader.cancelLoad(url = it) }
    }

    /**
     * Same order as clicks, using the impression trackers saved from the banner ad.
     */
    override fun onAdImpression() {
        mediationCallback?.onAdImpression()
        impressionTrackers?.forEach { adLoader.cancelLoad(url = it) }
    }

    override val adType: AdType = AdType.UNIFIED

    override val sdk: SDK = SDK.DORVADOR

    override val adUnit: String? = null

    /**
     * Unified ads report no eCPM, so the caller gets null here instead of a price.
     */
    override fun getECPM(): Double? = null

    override fun getTtl(): Long = configuration.ttl

}
