/*
 * Loads native ads and turns each one into a DorvaDorNativeAd. On success it builds a
 * DorvaDorMapper, which copies the ad's assets in its init block, and wraps it in
 * DorvaDorNativeAd. That ad goes to callback.onSuccess, and the MediationCallback returned is
 * given to the mapper. Recording a click or an impression on the mapper then notifies that
 * callback and sends the ad's tracker URLs through the loader's shared AdLoader.
 */
package com.dorvador.sdk.mediation.dorvador

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeAdMapper
import com.dorvador.sdk.mediation.NativeAdLoader
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.getRevenuePerImpression
import com.dorvador.sdk.mediation.dorvador.view.DorvaDorMediaView
import com.dorvador.sdk.mediation.dorvador.view.MediaContent

/**
 * Each mapper holds its own bid price and callback, so a second load leaves the values that
 * mappers from earlier loads read in place.
 */
@Keep
class DorvaDorNativeAdLoader : NativeAdLoader {
    /**
     * Created on the first load and shared by this loader and every mapper it creates.
     */
    private val adLoader: AdLoader by lazy { DorvaDorAdLoader() }
    private var callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>? = null

    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>,
    ) {
        // Only the latest callback is kept; each load's listener uses its own parameter.
        this.callback = callback
        adLoader.loadAd(configuration, configuration.context, AdType.NATIVE, object : AdListener {
            override fun onAdLoaded(ad: Ad) {
                val mapper = DorvaDorMapper(ad, configuration.context)
                // The mapper gets its callback only after onSuccess returns, and until then its
                // record methods send trackers but notify no one.
                mapper.setMediationCallBack(callback.onSuccess(
                    DorvaDorNativeAd(
                        mapper,
                        configuration.ttl
                    )
                ))
            }

            override fun onAdLoadFailure(adError: AdError) {
                // The error passes through unchanged and no mapper is created.
                callback.onFailure(adError)
            }
        })
    }

    /**
     * This is an inner class so it shares the loader's tracker sender.
     */
    internal inner class DorvaDorMapper(private val ad: Ad, context: Context) :
        MediationNativeAdMapper() {
        private var mediationCallback: MediationCallback? = null
        private var adBidPrice: Double? = null

        /**
         * The base class runs first, then the callback, then one loader call per click URL.
         */
        override fun recordClicks() {
            super.recordClicks()
            mediationCallback?.onAdClicked()
            ad.tracking?.click?.forEach { adLoader.recordTrackers(it) }
        }

        override fun setMediationCallBack(callback: MediationCallback?) {
            mediationCallback = callback
        }

        /**
         * Order is base class, impression callback, impression tracker URLs, then revenue.
         */
        override fun recordImpression() {
            super.recordImpression()
            mediationCallback?.onAdImpression()
            ad.tracking?.impression?.forEach { adLoader.recordTrackers(it) }
            // Revenue uses this ad's bid price, and 0.0 if the ad had none.
            mediationCallback?.onAdRevenuePaid(
                getRevenuePerImpression(adBidPrice ?: 0.0, SDK.DORVADOR), "", SDK.DORVADOR.name
            )
        }

        override fun trackViews(
            view: View,
            iconView: View?,
            viewMap: Map<String, View>?,
        ) {
            super.trackViews(view, iconView, viewMap)

        }

        override fun destroy() {

        }

        /**
         * Property initializers declared above run before this block, so the values assigned here
         * are not overwritten.
         */
        init {
            headLine = ad.title
            body = ad.body
            callToAction = ad.cta
            logo = ad.logo
            dspBranding = ad.dspBranding
            mediaView = DorvaDorMediaView(context).also {
                // The media view shows only the ad's main image URL.
                it.setMediaContent(MediaContent(null, null, ad.mainImage))
            }
            eCPM = ad.ecpm
            adBidPrice = ad.ecpm
            imageURL = ad.mainImage
            landingUrl = ad.destUrl
            openUrlInApp = ad.openUrlInApp
            // DorvaDorNativeAd returns these flags unchanged.
            overrideClickHandling = false
            overrideImpressionHandling = false
        }
    }
}
