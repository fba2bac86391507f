/*
 * Loads Google Ad Manager native ads, either standard or custom-format, and hands each loaded ad
 * to the mediation layer through the stored load callback. The loader registers itself as the
 * AdLoader's listener, so load failures, clicks and impressions arrive here and are forwarded to
 * the stored callbacks. The MediationCallback returned by onSuccess, or set later by the ad, is
 * kept in shared state for those forwards and for paid-event revenue. For standard ads, GAMMapper
 * copies the assets into the mediation mapper and, when views are tracked, wraps the host layout
 * in a NativeAdView.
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
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeAdMapper
import com.dorvador.sdk.mediation.MediationNativeCustomFormatAd
import com.dorvador.sdk.mediation.NativeAdLoader
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.getRevenuePerImpression
import com.dorvador.sdk.mediation.util.log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView

@Keep
class GAMNativeAdLoader : AdListener(), NativeAdLoader {

    /**
     * Both load callbacks can be set if both load methods run on one instance, and
     * onAdFailedToLoad then notifies each one that is non-null.
     */
    private var callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>? = null
    private var callbackNativeCustom: MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback>? =
        null
    /**
     * Stays null until onSuccess returns or an ad sets it, so clicks, impressions and revenue
     * arriving earlier are dropped.
     */
    private var mediationCallback: MediationCallback? = null
    /**
     * Overwritten by each standard load, so it holds only the latest wrapped ad.
     */
    internal var ad: GAMNativeAd? = null
    var eCPM: Double? = null

    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) {
        // Stored before the request so the onAdFailedToLoad listener can reach it.
        this.callback = callback

        AdLoader.Builder(configuration.context, configuration.adUnitId)
            .forNativeAd { nativeAd: NativeAd? ->
                val nativeAdView = NativeAdView(configuration.context)
                // A fresh MediaView is attached here so that GAMMapper can expose it as the
                // mapper's mediaView.
                nativeAdView.mediaView = MediaView(configuration.context)
                // The `!!` throws if the SDK passes a null ad.
                val gamMapper = GAMMapper(nativeAd!!, nativeAdView)
                gamMapper.eCPM = configuration.eCPM
                ad = GAMNativeAd(gamMapper, configuration.ttl)
                // Each paid event reports revenue converted from valueMicros for SDK.GAM, then
                // logs the raw values as an AD_ECPM event.
                nativeAd.setOnPaidEventListener {
                    mediationCallback?.onAdRevenuePaid(
                        getRevenuePerImpression(it.valueMicros.toDouble(), SDK.GAM),
                        configuration.adUnitId,
                        "GAM"
                    )

                    val extras = buildMap {
                        put("valueMicros", it.valueMicros.toString())
                        put("currencyCode", it.currencyCode)
                        put("precision", it.precisionType.toString())
                    }
                    extras.toString().log("ad impression ecpm")
                    AdLogger.logEvent(
                        requestId = configuration.reqId,
                        eventType = EventType.AD_ECPM,
                        adType = AdType.NATIVE,
                        placement = configuration.placement.id,
                        adUnitId = configuration.adUnitId,
                        sdk = configuration.sdk_name,
                        configuration = configuration,
                        params = extras
                    )
                }
                // If ad is null, onSuccess is not called and mediationCallback becomes null.
                mediationCallback = this.ad?.let { this.callback?.onSuccess(it) }
            }
            .withAdListener(this)
            .withNativeAdOptions(NativeAdOptions.Builder().setRequestCustomMuteThisAd(true).setAdChoicesPlacement(1).build())
            .build()
            .loadAd(configuration.getAdRequest(configuration.adTargeting))
    }

    fun loadNativeCustomFormatAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback>
    ) {
        this.callbackNativeCustom = callback
        val adLoaderBuilder =
            AdLoader.Builder(configuration.context, configuration.adUnitId)
        // Registers one handler per custom format id; a null list registers none, so only the
        // listener is attached. The null third argument gives no custom click handler.
        configuration.nativeCustomFormatId?.forEach {
            adLoaderBuilder.forCustomFormatAd(it, { customFormatAd ->
                val ad = GAMNativeCustomFormatAd(customFormatAd, configuration.ttl) { adCallback ->
                    mediationCallback = adCallback
                }
                mediationCallback = callbackNativeCustom?.onSuccess(ad)
            }, null)
        }
        adLoaderBuilder.withAdListener(this).build().loadAd(configuration.getAdRequest(configuration.adTargeting))
    }

    /**
     * Failure is forwarded to every load callback that was set.
     */
    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        callback?.onFailure(AdError(loadAdError.code, loadAdError.message))
        callbackNativeCustom?.onFailure(AdError(loadAdError.code, loadAdError.message))
    }

    override fun onAdClicked() {
        super.onAdClicked()
        mediationCallback?.onAdClicked()
    }

    override fun onAdImpression() {
        super.onAdImpression()
        mediationCallback?.onAdImpression()
    }


    inner class GAMMapper(private val ad: NativeAd, private val adView: NativeAdView) :
        MediationNativeAdMapper() {

        init {
            headLine = ad.headline
            body = ad.body
            advertiser = ad.advertiser
            callToAction = ad.callToAction
            // Null when the ad has no icon or the icon has no URI.
            logo = ad.icon?.uri?.toString()
            mediaView = adView.mediaView
            starRating = ad.starRating
            overrideClickHandling = true
            aspectRatio = ad.mediaContent?.aspectRatio
            // Only the first image is used, and imageURL stays unset when the list is empty.
            if (ad.images.isNotEmpty()) {
                imageURL = ad.images[0].uri.toString()
            }
        }

        /**
         * Takes the container's first child and moves it into adView, with the asset views looked
         * up by key. adView then takes that child's place in the container, so container → L
         * becomes container → adView → L. Nothing changes if the view is not a ViewGroup or has no
         * children.
         */
        override fun trackViews(view: View, iconView: View?, viewMap: Map<String, View>?) {
            super.trackViews(view, iconView, viewMap)
            (view as? ViewGroup)
                ?.let { viewGroup ->
                    viewGroup.children.firstOrNull()
                        ?.let { layoutChild ->
                            viewGroup.removeView(layoutChild)
                            adView.headlineView = viewMap?.get("headline")
                            adView.bodyView = viewMap?.get("body")
                            adView.iconView = viewMap?.get("icon")
                            adView.callToActionView = viewMap?.get("cta")
                            adView.starRatingView = viewMap?.get("starRating")
                            adView.removeView(layoutChild)
                            adView.addView(layoutChild)
                            // The ad is bound after the asset views are assigned, so those views
                            // are in place when binding happens.
                            adView.nativeAd = ad
                            (adView.parent as? ViewGroup)?.removeView(adView)
                            viewGroup.addView(adView)
                        }
                }
        }

        override fun setMediationCallBack(callback: MediationCallback?) {
            // Writes the outer loader's field, so later clicks, impressions and revenue go to this
            // callback.
            this@GAMNativeAdLoader.mediationCallback = callback
        }

        override fun destroy() {
            ad.destroy()
        }
    }
}
