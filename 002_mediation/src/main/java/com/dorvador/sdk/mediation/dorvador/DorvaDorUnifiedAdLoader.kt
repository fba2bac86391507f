/*
 * Loads one ad through DorvaDorAdLoader and, by the type the returned ad carries, wraps it either
 * as a banner view or as a mapped native ad before reporting success. Banner clicks and
 * impressions come back through this loader's listener methods, which use tracker URLs stored on
 * the loader; native events go through the mapper, which reads trackers from the ad itself. Both
 * paths notify the single mediationCallback field, filled from what onSuccess returns or by the
 * banner's or mapper's setter, and fire trackers through the same adLoader. bannerAd and nativeAd
 * stay null until loadUnifiedAd succeeds for that format.
 */
package com.dorvador.sdk.mediation.dorvador

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.annotation.Keep
import com.dorvador.internal.obfuscated.AdErrorReporter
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

/**
 * Unified ad loader implementation.
 * Implements [MediationUnifiedAd] and provides
 * Banner ad or Native ad loading capability
 *
 * @property configuration The required params to load an ad.
 * @property unifiedAdCallback Callback for unified ad.
 */
@Keep
class DorvaDorUnifiedAdLoader(
    private val configuration: MediationAdConfiguration,
    private val unifiedAdCallback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>,
) : MediationUnifiedAd, DorvaDorBannerViewListener {

    /**
     * Created on first use and then shared by the load request and by every tracker call from this
     * loader, its banner wrapper and its mapper.
     */
    private val adLoader: AdLoader by lazy { DorvaDorAdLoader() }

    /**
     * Loads a unified ad.
     */
    fun loadUnifiedAd() {
        // Asks for AdType.UNIFIED, so the format is not fixed up front; the adType of the ad
        // handed to onAdLoaded decides which wrapper is built.
        adLoader.loadAd(
            configuration,
            configuration.context,
            AdType.UNIFIED,
            object : AdListener {
                override fun onAdLoaded(ad: Ad) {
                    when (ad.adType) {
                        AdType.BANNER -> {
                            // The view is created and success is reported even when ad.html is
                            // null; in that case no banner content is set on the view.
                            bannerView = DorvaDorBannerAdView(configuration.context).apply {
                                // Passing the loader as listener lets the view call back into its
                                // listener methods.
                                setListener(this@DorvaDorUnifiedAdLoader)
                                // Qualified with the loader's name because inside apply the
                                // receiver is the banner view; these lists are what onAdClicked
                                // and onAdImpression fire later.
                                this@DorvaDorUnifiedAdLoader.clickTrackers = ad.tracking?.click
                                this@DorvaDorUnifiedAdLoader.impressionTrackers = ad.tracking?.impression
                                ad.html?.let {
                                    // Assigns the view's own bannerAd (the apply receiver), not
                                    // the loader's read-only one. A missing size or field falls
                                    // back to 320 wide and 50 high, e.g. width 300 with no height
                                    // gives 300 by 50.
                                    bannerAd = (
                                        BannerAd(
                                            ad.html,
                                            ad.size?.width ?: 320,
                                            ad.size?.height ?: 50,
                                            ad.openUrlInApp,
                                        )
                                    )
                                }
                            }
                            // From here the loader's bannerAd getter returns this wrapper; the
                            // view it wraps may be used or destroyed through it.
                            mediationBannerAd = UnifiedBannerAd(configuration, bannerView)
                            // onSuccess returns the callback used for later events; until this
                            // assignment, clicks and impressions reach no mediation callback.
                            mediationCallback = unifiedAdCallback.onSuccess(this@DorvaDorUnifiedAdLoader)
                        }

                        AdType.NATIVE -> {
                            // The mapper copies the ad's fields into native properties at
                            // construction; the ttl comes from the configuration, not from the ad.
                            mediationNativeAd = DorvaDorNativeAd(
                                DorvaDorMapper(ad, configuration.context),
                                configuration.ttl,
                            )
                            mediationCallback =
                                unifiedAdCallback.onSuccess(this@DorvaDorUnifiedAdLoader)
                        }

                        else -> {
                            // Any other type, UNIFIED included, goes to AdErrorReporter with the
                            // load callback, and no wrapper is created, so bannerAd and nativeAd
                            // stay null.
                            AdErrorReporter.report(505, "Unsupported Ad type received", unifiedAdCallback)
                        }
                    }
                }

                override fun onAdLoadFailure(adError: AdError) {
                    unifiedAdCallback.onFailure(adError)
                }
            }
        )
    }

    /**
     * Filled only on the banner path; native ads leave both lists null because their mapper reads
     * trackers from the ad directly.
     */
    private var clickTrackers: List<String>? = null
    private var impressionTrackers: List<String>? = null
    /**
     * Shared by the loader, the banner wrapper and the mapper; while null, every event call is
     * skipped by the safe call without error.
     */
    override var mediationCallback: MediationCallback? = null
    private var bannerView: DorvaDorBannerAdView? = null
    private var mediationBannerAd: MediationBannerAd? = null
    private var mediationNativeAd: MediationNativeAd? = null
    /**
     * Always null: neither load path produces a custom-format ad.
     */
    override val nativeCustomFormatAd: MediationNativeCustomFormatAd? = null

    override val bannerAd: MediationBannerAd? get() {
        return mediationBannerAd
    }

    override val nativeAd: MediationNativeAd? get() {
        return mediationNativeAd
    }

    override val adType: AdType get() {
        return AdType.UNIFIED
    }

    override val sdk: SDK get() {
        return SDK.DORVADOR
    }

    override val ttl: Long get() {
        return configuration.ttl
    }

    override fun destroy() {
    }

    /**
     * Notifies mediation first, then fires each stored click tracker URL in list order; with no
     * banner loaded the list is null and nothing is fired.
     */
    override fun onAdClicked() {
        mediationCallback?.onAdClicked()
        clickTrackers?.forEach {
            adLoader.recordTrackers(it)
        }
    }

    /**
     * Same order as clicks: the callback first, then each impression tracker URL.
     */
    override fun onAdImpression() {
        mediationCallback?.onAdImpression()
        impressionTrackers?.forEach {
            adLoader.recordTrackers(it)
        }
    }

    /**
     * A mediation banner ad implementation.
     * Implements [MediationBannerAd].
     *
     * @property configuration The required params to load an ad.
     * @property adManagerAdView The banner ad view.
     */
    inner class UnifiedBannerAd(
        private val configuration: MediationAdConfiguration,
        private val adManagerAdView: DorvaDorBannerAdView?,
    ) : MediationBannerAd {
        override val view: View? get() {
            return adManagerAdView
        }

        // Reads always return null; writes go to the enclosing loader.
        override var mediationCallback: MediationCallback?
            get() = null
            set(value) {
                this@DorvaDorUnifiedAdLoader.mediationCallback = value
            }

        override val adType: AdType get() {
            return AdType.UNIFIED
        }

        override val sdk: SDK get() {
            return SDK.DORVADOR
        }

        override val ttl: Long get() {
            return configuration.ttl
        }

        /**
         * Detaches the view from its parent if it has one, then stops and destroys a WebView only
         * when it is the first child; getChildAt returns null for an empty view, so the cast then
         * skips cleanup.
         */
        override fun destroy() {
            adManagerAdView?.let { view ->
                (view.parent as? ViewGroup)?.removeView(view)
                (view.getChildAt(0) as? WebView)?.let { web -> web.stopLoading(); web.destroy() }
            }
        }
    }

    /**
     * A mediation native ad implementation.
     * Extends from [MediationNativeAdMapper].
     *
     * @property ad The ad to map.
     * @property context The context used to create the media view.
     */
    inner class DorvaDorMapper(
        private val ad: Ad,
        context: Context,
    ) : MediationNativeAdMapper() {

        override fun trackViews(view: View, iconView: View?, viewMap: Map<String, View>?) {
            super.trackViews(view, iconView, viewMap)
        }

        /**
         * The base class runs first, then mediation is notified and the ad's own click trackers
         * are fired through the loader's adLoader.
         */
        override fun recordClicks() {
            super.recordClicks()
            this@DorvaDorUnifiedAdLoader.mediationCallback?.onAdClicked()
            ad.tracking?.click?.forEach {
                adLoader.recordTrackers(it)
            }
        }

        /**
         * Impression counterpart of recordClicks, in the same order: base class, mediation
         * callback, then each impression tracker.
         */
        override fun recordImpression() {
            super.recordImpression()
            this@DorvaDorUnifiedAdLoader.mediationCallback?.onAdImpression()
            ad.tracking?.impression?.forEach {
                adLoader.recordTrackers(it)
            }
        }

        override fun destroy() {
        }

        /**
         * Writes onto the loader's field so banner and native events share one callback.
         */
        override fun setMediationCallBack(mediationCallback: MediationCallback?) {
            this@DorvaDorUnifiedAdLoader.mediationCallback = mediationCallback
        }

        /**
         * Runs once when the mapper is built, copying the ad's fields into the base mapper's
         * properties.
         */
        init {
            headLine = ad.title
            body = ad.body
            callToAction = ad.cta
            logo = ad.logo
            dspBranding = ad.dspBranding
            // Width and height are passed as null; only the main image URL is given to the media
            // view.
            mediaView = (
                DorvaDorMediaView(context).apply {
                    setMediaContent(
                        MediaContent(
                            width = null,
                            height = null,
                            imageUrl = ad.mainImage,
                        ),
                    )
                }
            )
            imageURL = ad.mainImage
            landingUrl = ad.destUrl
            openUrlInApp = ad.openUrlInApp
            overrideClickHandling = false
            overrideImpressionHandling = false
        }
    }
}
