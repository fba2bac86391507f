/*
 * Loads a single Google Ad Manager request that can come back as a native ad, a banner view or a
 * custom-format native ad, and reports whichever arrives through the load callback. loadUnifiedAd
 * builds an AdLoader with one handler per format, registers this object as its AdListener, merges
 * targeting with extras and starts the request. Each success handler stores its wrapper in
 * nativeAd, bannerAd or nativeCustomFormatAd and keeps the MediationCallback returned by
 * onSuccess. That one mediationCallback field is shared with the inner banner and mapper classes,
 * so clicks, impressions and paid events from any format reach the same callback.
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
import com.dorvador.sdk.mediation.normalizeRevenue
import com.dorvador.sdk.mediation.resolveAdSizes
import com.dorvador.sdk.mediation.util.logMessage
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * Acts as the loader's AdListener, so load failures, clicks and impressions for every format land
 * in the overrides below.
 */
@Keep
class GAMUnifiedAdLoader(
    private val configuration: MediationAdConfiguration,
    private val unifiedAdCallback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
) : AdListener(), MediationUnifiedAd {
    /**
     * Stays null until a success handler runs, so paid, click and impression events before then
     * are dropped by the safe calls.
     */
    override var mediationCallback: MediationCallback? = null
    override val adUnit: String? = null
    override val adType: AdType = AdType.UNIFIED
    override val sdk: SDK = SDK.GAM
    override val ttl = configuration.ttl
    /**
     * Taken from the configuration, not from the ad response.
     */
    override var eCPM: Double? = configuration.eCPM
    override var bannerAd: MediationBannerAd? = null
    override var nativeAd: MediationNativeAd? = null
    override var nativeCustomFormatAd: MediationNativeCustomFormatAd? = null

    fun loadUnifiedAd(extras: Map<String, String>? = null) {
        // These sizes are spread into forAdManagerAdView at the end of the builder chain, so they
        // set the banner sizes this request accepts.
        val formats = resolveAdSizes(configuration.adaptiveAdWidth, configuration.adaptiveAdHeight, configuration)
        val loader = AdLoader.Builder(configuration.context, configuration.adUnitId)
            .forNativeAd {
                // Each native ad gets a fresh NativeAdView with its own MediaView; the mapper
                // exposes that MediaView and trackViews later wraps the app's layout in this view.
                val adView = NativeAdView(configuration.context).apply {
                    mediaView = MediaView(configuration.context)
                }
                nativeAd = GAMNativeAd(GAMMapper(it, adView).apply { ecpm = configuration.eCPM }, configuration.ttl)
                // Reads mediationCallback when the event fires rather than when the listener is
                // set, so it reaches the callback stored just below.
                it.setOnPaidEventListener { adValue: AdValue ->
                    mediationCallback?.onPaidEvent(adValue.valueMicros.normalizeRevenue(SDK.GAM), configuration.adUnitId, "GAM")
                    val params = mapOf("valueMicros" to adValue.valueMicros.toString(), "currencyCode" to adValue.currencyCode, "precision" to adValue.precisionType.toString())
                    params.toString().logMessage("ad impression ecpm")
                    AdLogger.log(configuration.reqId,EventType.AD_ECPM, adType, configuration.placement.id, configuration.adUnitId, sdk, configuration,
                        params)
                }
                // onSuccess returns the callback for later events; storing it lets the paid, click
                // and impression handlers reach it.
                mediationCallback = unifiedAdCallback.onSuccess(this)
            }.forAdManagerAdView({
                it.setOnPaidEventListener { adValue: AdValue ->
                    mediationCallback?.onPaidEvent(
                        adValue.valueMicros.normalizeRevenue(SDK.GAM),
                        configuration.adUnitId,
                        "GAM"
                    )
                    val params = mapOf("valueMicros" to adValue.valueMicros.toString(), "currencyCode" to adValue.currencyCode, "precision" to adValue.precisionType.toString())
                    params.toString().logMessage("ad impression ecpm")
                    AdLogger.log(configuration.reqId,EventType.AD_ECPM, adType, configuration.placement.id, configuration.adUnitId, sdk, configuration,
                        params)
                }
                bannerAd = UnifiedBannerAd(configuration, it)
                mediationCallback = unifiedAdCallback.onSuccess(unifiedAd = this)
            }, *formats)
        // Custom formats are registered only when the id list is non-null and non-empty, one
        // handler per id. The lambda passed to the wrapper lets it replace the shared
        // mediationCallback.
        configuration.nativeCustomFormatId?.takeIf { it.isNotEmpty() }?.forEach { formatId ->
            loader.forCustomFormatAd(
                formatId,
                { ad -> nativeCustomFormatAd = GAMNativeCustomFormatAd(ad, configuration.ttl) { mediationCallback = it } ;  mediationCallback = unifiedAdCallback.onSuccess(this) },
                null
            )
        }
        val adLoader = loader.withAdListener(this).withNativeAdOptions(
            NativeAdOptions.Builder()
                .setRequestCustomMuteThisAd(true)
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                .build()
        ).build()
        // Targeting goes in first and extras second, so a duplicate key takes the extras value:
        // targeting pos=top with extras pos=bottom sends pos=bottom.
        val options = mutableMapOf<String, String>()
        configuration.adTargeting?.let { options.putAll(it) }
        extras?.let { options.putAll(it) }
        adLoader.loadAd(configuration.buildAdRequest(options))
    }
    /**
     * Only clears the three references; the GAM objects are released through
     * UnifiedBannerAd.destroy and GAMMapper.release.
     */
    override fun destroy() {
        bannerAd = null
        nativeAd = null
        nativeCustomFormatAd = null
    }
    /**
     * Every format shares this listener, so a failure from any of them ends in this one onFailure,
     * with the GAM code and message copied into AdError.
     */
    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        return unifiedAdCallback.onFailure(AdError(loadAdError.code, loadAdError.message))
    }
    override fun onAdClicked() {
        super.onAdClicked()
        mediationCallback?.onAdClicked()
    }
    override fun onAdImpression() {
        super.onAdImpression()
        mediationCallback?.onAdImpression()
    }
    inner class UnifiedBannerAd(configuration: MediationAdConfiguration , val adView: AdManagerAdView) :
        MediationBannerAd {
        override val view: View
            get() = adView
        override val adUnit: String? = null
        override val adType: AdType = AdType.UNIFIED
        override val sdk: SDK = SDK.GAM
        override val ttl = configuration.ttl
        override val eCPM: Double? = configuration.eCPM
        /**
         * Delegates to the loader's field, so setting the callback on the banner updates the same
         * callback that the paid, click and impression events use.
         */
        override var mediationCallback by this@GAMUnifiedAdLoader::mediationCallback
        override fun destroy() {
            adView.destroy()
        }
    }

    inner class GAMMapper(private val ad: NativeAd, private val adView: NativeAdView) : MediationNativeAdMapper() {
        init {
            headline = ad.headline
            body = ad.body
            callToAction = ad.callToAction
            iconUrl = ad.icon?.uri?.toString()
            mediaView = adView.mediaView
            starRating = ad.starRating
            overrideClickHandling = true
            // Only the first image is kept; an empty list leaves imageUrl unset.
            if (ad.images.isNotEmpty()) {
                imageUrl = ad.images[0].uri.toString()
            }
        }

        override fun updateMediationCallback(callback: MediationCallback?) {
            this@GAMUnifiedAdLoader.mediationCallback = callback
        }

        // Moves the container's first child into the native ad view and registers the asset views on it.
        override fun trackViews(container: View, views: Map<String, View>?) {
            // A container that is not a ViewGroup, or one with no children, leaves everything
            // unchanged.
            val adContainer = container as? ViewGroup ?: return
            adContainer.children.firstOrNull()?.let { childView ->
                adContainer.removeView(childView)
                adView.apply {
                    // Keys missing from views, or a null map, leave that asset view null.
                    headlineView = views?.get("headline")
                    bodyView = views?.get("body")
                    iconView = views?.get("icon")
                    callToActionView = views?.get("cta")
                    starRatingView = views?.get("starRating")
                    removeView(childView)
                    addView(childView)
                    // Called after the asset views are assigned, so the native ad is bound with
                    // those views in place.
                    adView.setNativeAd(ad)
                    (adView.parent as? ViewGroup)?.removeView(adView)
                    adContainer.addView(adView)
                }
            }

        }

        /**
         * Destroys the underlying GAM NativeAd.
         */
        override fun release() = ad.destroy()
    }


}
