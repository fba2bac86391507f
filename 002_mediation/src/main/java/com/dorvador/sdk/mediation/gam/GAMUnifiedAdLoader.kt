/*
 * Loads one Google Mobile Ads request that can come back as a native ad, an Ad Manager banner or a
 * native custom-format ad, and exposes whichever arrives through a single MediationUnifiedAd.
 * loadUnifiedAd registers all formats on one AdLoader, and each format's success handler stores
 * the wrapped ad and then calls unifiedAdCallback.onSuccess. The returned MediationCallback is
 * kept in the shared mediationCallback field. The inner GAMMapper and UnifiedBannerAd classes, as
 * well as the custom-format wrapper, read or replace that same field. Revenue, click and
 * impression events are forwarded through it, so they are dropped until a success has set it.
 */
package com.dorvador.sdk.mediation.gam

import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.core.view.children
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdLogger
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.EventType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeAdMapper
import com.dorvador.sdk.mediation.MediationNativeCustomFormatAd
import com.dorvador.sdk.mediation.MediationUnifiedAd
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.getBannerAdSizes
import com.dorvador.sdk.mediation.getRevenuePerImpression
import com.dorvador.sdk.mediation.util.log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView

@Keep
class GAMUnifiedAdLoader(
    private val configuration: MediationAdConfiguration,
    private val unifiedAdCallback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
) : AdListener(), MediationUnifiedAd {

    override val adType: AdType = AdType.UNIFIED
    override val sdk: SDK = SDK.GAM
    override val ttl: Long = configuration.ttl
    override var eCPM: Double? = configuration.eCPM

    /**
     * Starts as null and is set from onSuccess, or replaced through the inner wrappers' setters;
     * every event forwarder uses a safe call, so events before success are ignored.
     */
    override var mediationCallback: MediationCallback? = null
    override var bannerAd: MediationBannerAd? = null
    override var nativeAd: MediationNativeAd? = null
    override var nativeCustomFormatAd: MediationNativeCustomFormatAd? = null

    fun loadUnifiedAd(extras: Map<String, String>? = null) {
        // The sizes come from the adaptive width and height in the configuration and are spread
        // into forAdManagerAdView, so the banner may be served at any of them.
        val bannerAdSizes = getBannerAdSizes(
            configuration.adaptiveAdWidth, configuration.adaptiveAdHeight, configuration
        )
        val admobAdsLoader = AdLoader.Builder(configuration.context, configuration.adUnitId)
            .forNativeAd { nativeAd ->
                val nativeAdView = NativeAdView(configuration.context)
                nativeAdView.mediaView = MediaView(configuration.context)
                val nativeMapper = GAMMapper(nativeAd, nativeAdView)
                // The mapper and the wrapper get the configured eCPM and ttl, not a value from the
                // response.
                nativeMapper.eCPM = configuration.eCPM
                this.nativeAd = GAMNativeAd(nativeMapper, configuration.ttl)
                // On each paid event the raw micros value is reported as revenue and also logged
                // as an AD_ECPM event. For example, valueMicros 1500000 is passed to
                // getRevenuePerImpression as 1500000.0, and it is logged as the string "1500000"
                // with its currency and precision.
                nativeAd.setOnPaidEventListener {
                    mediationCallback?.onAdRevenuePaid(
                        revenue = getRevenuePerImpression(it.valueMicros.toDouble(), SDK.GAM),
                        adUnitId = configuration.adUnitId,
                        network = "GAM"
                    )
                    AdLogger.logEvent(
                        requestId = configuration.reqId,
                        eventType = EventType.AD_ECPM,
                        adType = adType,
                        placement = configuration.placement.id,
                        adUnitId = configuration.adUnitId,
                        sdk = sdk,
                        configuration = configuration,
                        params = mutableMapOf<String, String>().apply {
                            put("valueMicros", it.valueMicros.toString())
                            put("currencyCode", it.currencyCode)
                            put("precision", it.precisionType.toString())
                        }.toMap().also { map -> map.toString().log("ad impression ecpm") }
                    )
                }
                // The ad is stored before onSuccess runs, so the caller can read nativeAd as soon
                // as it is notified.
                mediationCallback = unifiedAdCallback.onSuccess(this)
            }.forAdManagerAdView(
                { adManagerAdView ->
                    adManagerAdView.setOnPaidEventListener {
                        mediationCallback?.onAdRevenuePaid(
                            revenue = getRevenuePerImpression(it.valueMicros.toDouble(), SDK.GAM),
                            adUnitId = configuration.adUnitId,
                            network = "GAM"
                        )
                        AdLogger.logEvent(
                            requestId = configuration.reqId,
                            eventType = EventType.AD_ECPM,
                            adType = adType,
                            placement = configuration.placement.id,
                            adUnitId = configuration.adUnitId,
                            sdk = sdk,
                            configuration = configuration,
                            params = mutableMapOf<String, String>().apply {
                                put("valueMicros", it.valueMicros.toString())
                                put("currencyCode", it.currencyCode)
                                put("precision", it.precisionType.toString())
                            }.toMap().also { map -> map.toString().log("ad impression ecpm") }
                        )
                    }
                    // The wrapper is stored before onSuccess is called, which has the same
                    // ordering requirement as the native path.
                    bannerAd = UnifiedBannerAd(configuration, adManagerAdView)
                    mediationCallback = unifiedAdCallback.onSuccess(this)
                },
                *bannerAdSizes
            )
        // An empty id list becomes null through ifEmpty, so custom formats are only requested when
        // at least one id is configured. No click listener is passed for them.
        configuration.nativeCustomFormatId?.ifEmpty { null }?.forEach { id ->
            admobAdsLoader.forCustomFormatAd(id, {
                // The custom-format wrapper gets a setter lambda, so it can replace the shared
                // callback the same way the other wrappers do.
                nativeCustomFormatAd = GAMNativeCustomFormatAd(it, configuration.ttl) { mediationCallback = it }
                mediationCallback = unifiedAdCallback.onSuccess(this)
            }, null)
        }
        // The loader itself is the AdListener, so load failures, clicks and impressions for every
        // format arrive at the overrides below. Custom mute-this-ad is requested, and AdChoices is
        // placed top right.
        admobAdsLoader.withAdListener(this).withNativeAdOptions(
            NativeAdOptions.Builder().setRequestCustomMuteThisAd(true).setAdChoicesPlacement(
                NativeAdOptions.ADCHOICES_TOP_RIGHT
            ).build()
        ).build().loadAd(
            configuration.getAdRequest(
                mutableMapOf<String, String>().apply {
                    // Targeting is copied first and extras second, so an extra with the same key
                    // wins. For example, a targeting entry "pos"="1" combined with an extra
                    // "pos"="2" sends "2".
                    configuration.adTargeting?.forEach { put(it.key, it.value) }
                    extras?.forEach { put(it.key, it.value) }
                }
            )
        )
    }

    /**
     * This only drops the references to the wrapped ads and does not destroy them itself.
     */
    override fun destroy() {
        bannerAd = null
        nativeAd = null
        nativeCustomFormatAd = null
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        // Only the SDK error code and message are passed on.
        unifiedAdCallback.onFailure(AdError(loadAdError.code, loadAdError.message))
    }

    override fun onAdClicked() {
        super.onAdClicked()
        mediationCallback?.onAdClicked()
    }

    override fun onAdImpression() {
        super.onAdImpression()
        mediationCallback?.onAdImpression()
    }

    /**
     * Copies the native ad's assets into the mediation mapper fields, and binds the publisher's
     * layout to the ad when views are tracked.
     */
    inner class GAMMapper(
        private val ad: NativeAd, private val adView: NativeAdView
    ) : MediationNativeAdMapper() {

        init {
            headLine = ad.headline
            body = ad.body
            callToAction = ad.callToAction
            // The logo is set only when the icon and its URI exist, and only the first image
            // becomes imageURL.
            ad.icon?.uri?.let { logo = it.toString() }
            mediaView = adView.mediaView
            starRating = ad.starRating
            overrideClickHandling = true
            if (ad.images.isNotEmpty()) {
                imageURL = ad.images[0].uri.toString()
            }
        }

        /**
         * Nothing is moved unless the view is a ViewGroup with at least one child; only its first
         * child is wrapped.
         */
        override fun trackViews(view: View, iconView: View?, viewMap: Map<String, View>?) {
            super.trackViews(view, iconView, viewMap)
            val viewGroup = (view as? ViewGroup)
            // Moves the rendered layout into the GAM NativeAdView so GAM can track its assets
            viewGroup?.children?.firstOrNull()?.let { child ->
                viewGroup.removeView(child)
                // Asset views are looked up by the keys "headline", "body", "icon", "cta" and
                // "starRating"; a missing key leaves that asset unregistered.
                adView.headlineView = viewMap?.get("headline")
                adView.bodyView = viewMap?.get("body")
                adView.iconView = viewMap?.get("icon")
                adView.callToActionView = viewMap?.get("cta")
                adView.starRatingView = viewMap?.get("starRating")
                adView.removeView(child)
                adView.addView(child)
                // The native ad is attached after the asset views are assigned, so the SDK sees
                // the registered views when it binds.
                adView.nativeAd = ad
                (adView.parent as? ViewGroup)?.removeView(adView)
                // The NativeAdView is first removed from any earlier parent, because a view cannot
                // be added to a second parent.
                viewGroup.addView(adView)
            }
        }

        override fun destroy() {
            ad.destroy()
        }

        /**
         * This writes the outer loader's field, so native events follow the callback the caller
         * installs here.
         */
        override fun setMediationCallBack(callback: MediationCallback?) {
            this@GAMUnifiedAdLoader.mediationCallback = callback
        }
    }

    inner class UnifiedBannerAd(
        private val configuration: MediationAdConfiguration, private val adManagerAdView: AdManagerAdView?
    ) : MediationBannerAd {

        override val view: View? get() = adManagerAdView
        override val adType: AdType = AdType.UNIFIED
        override val sdk: SDK = SDK.GAM
        override val ttl: Long = configuration.ttl
        override val eCPM: Double? = configuration.eCPM

        /**
         * The banner has no callback of its own; reads and writes go to the loader's shared field.
         */
        override var mediationCallback: MediationCallback?
            get() = this@GAMUnifiedAdLoader.mediationCallback
            set(value) {
                this@GAMUnifiedAdLoader.mediationCallback = value
            }

        override fun destroy() {
            // Destroys the banner view, unlike the loader's destroy, which only clears references.
            adManagerAdView?.destroy()
        }
    }
}
