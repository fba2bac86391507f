/*
 * Loads one AppLovin MAX native ad for an ad unit and adapts it to the mediation layer's native ad
 * types. loadNativeAd stores the configuration and load callback, creates a MAX loader with this
 * object as its listener, and starts the load. On success it logs an eCPM event with the ad's
 * revenue, wraps the ad in a mapper and an AppLovinNativeAd with the configured ttl, and keeps the
 * callback returned by onSuccess. Clicks reported by the SDK go to that kept callback, which the
 * mapper can later replace, and load failures go straight to the load callback.
 */
package com.dorvador.sdk.mediation.applovin

import android.view.View
import android.view.ViewGroup
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdLogger
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.EventType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeAdMapper
import com.dorvador.sdk.mediation.NativeAdLoader
import com.dorvador.sdk.mediation.getFirstFewDecimalDigitsAsString
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView

class AppLovinNativeAdLoader : MaxNativeAdListener(), NativeAdLoader {
    /**
     * Kept from loadNativeAd so the listener methods, which fire later, can report success or
     * failure.
     */
    private var callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>? = null
    /**
     * Set only in loadNativeAd; onNativeAdLoaded and the mapper's destroy read it, so reaching
     * either first throws UninitializedPropertyAccessException.
     */
    private lateinit var configuration: MediationAdConfiguration
    private lateinit var nativeAdLoader: MaxNativeAdLoader
    /**
     * Set from the value onSuccess returns, and overwritten by the mapper's setMediationCallBack
     * because the inner class shares this field.
     */
    private var mediationCallback: MediationCallback? = null
    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) {
        this.callback = callback
        this.configuration = configuration
        // The listener is attached before loadAd so the result of this load reaches this object.
        nativeAdLoader = MaxNativeAdLoader(configuration.adUnitId).apply {
            setNativeAdListener(this@AppLovinNativeAdLoader)
        }
        nativeAdLoader.loadAd()
    }

    override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {


        // Revenue is logged before success is delivered; the currency is always "USD" and the
        // precision string is passed through from the SDK unchanged.
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_ECPM,
            AdType.NATIVE,
            configuration.placement.id,
            configuration.adUnitId,
            configuration.sdk_name, null, configuration,
            buildMap<String, String> {
                put(
                    "valueMicros",
                    getFirstFewDecimalDigitsAsString(4, ad.revenue)
                )
                put(
                    "currencyCode",
                    "USD"
                )
                put(
                    "precision",
                    ad.revenuePrecision
                )
            })

        // If ad.nativeAd is null the mapper's copied fields all stay null.
        val mapper = AppLovinNativeAdMapper(ad.nativeAd, nativeAdView)
        val nativeAd = AppLovinNativeAd(mapper, configuration.ttl)
        // Stays null when no load callback was stored.
        mediationCallback = callback?.onSuccess(nativeAd)
    }

    override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
        callback?.onFailure(AdError(error.code, error.message))
    }

    override fun onNativeAdClicked(ad: MaxAd) {
        mediationCallback?.onAdClicked()
    }


    /**
     * Copies the MAX ad's title, body, call to action, star rating and media view once at
     * construction, turning icon and main image URIs into strings.
     */
    inner class AppLovinNativeAdMapper(
        private val ad: MaxNativeAd?,
        private val maxNativeAdView: MaxNativeAdView?
    ) : MediationNativeAdMapper() {

        init {
            headLine = ad?.title
            body = ad?.body
            callToAction = ad?.callToAction
            logo = ad?.icon?.uri?.toString()
            mediaView = getAppLovinMediaView()
            overrideClickHandling = true
            imageURL = ad?.mainImage?.uri?.toString()
            starRating = ad?.starRating
        }

        /**
         * Android refuses to add a view that already has a parent, so the media view is detached
         * first; a view whose parent is not a ViewGroup is returned unchanged.
         */
        private fun getAppLovinMediaView(): View? {
            // Detach the media view from any previous parent before returning it
            ad?.mediaView?.removeSelf()

            return ad?.mediaView
        }

        private fun View?.removeSelf() {
            if (this == null) return
            val viewParent = parent
            if (viewParent != null && viewParent is ViewGroup) {
                val parentView = viewParent
                parentView.removeView(this)
            }
        }

        /**
         * The view passed in must be a ViewGroup, otherwise the cast throws ClassCastException.
         * The map's views become the list given to prepareForInteraction, or null when the map is
         * null, and nativeAdView is assigned afterwards.
         */
        override fun trackViews(view: View, iconView: View?, viewMap: Map<String, View>?) {
            super.trackViews(view, iconView, viewMap)
            if (ad != null) {
                ad.prepareForInteraction(viewMap?.values?.toMutableList(), view as ViewGroup)
            }
            ad?.nativeAdView = maxNativeAdView
        }

        override fun setMediationCallBack(callback: MediationCallback?) {
            mediationCallback = callback
        }

        /**
         * Destroys the outer class's whole loader, not only this ad.
         */
        override fun destroy() {
            nativeAdLoader.destroy()
        }

    }
}
