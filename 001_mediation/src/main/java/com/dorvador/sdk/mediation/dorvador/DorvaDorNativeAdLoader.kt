/*
 * Requests a native ad through a lazily created ad loader. On success, it wraps the ad in a
 * DorvaDorMapper inside a DorvaDorNativeAd with the configuration's TTL, then hands it to the
 * caller's load callback. The callback that onSuccess returns is stored, and the mapper later uses
 * it to report clicks, impressions and a paid event; setMediationCallback can replace it. The
 * loader keeps one set of fields for all loads, so a second loadNativeAd call overwrites callback,
 * mediationCallback and adBidPrice.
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
import com.dorvador.sdk.mediation.dorvador.view.DorvaDorMediaView
import com.dorvador.sdk.mediation.dorvador.view.MediaContent
import com.dorvador.sdk.mediation.normalizeRevenue

/*
 * Loads DorvaDor native ads and maps their assets onto a MediationNativeAdMapper.
 */
@Keep
class DorvaDorNativeAdLoader : NativeAdLoader {

    /**
     * Created on the first loadNativeAd call; the same instance is also handed every click and
     * impression tracking URL from the mapper.
     */
    private val adLoader: AdLoader by lazy { DorvaDorAdLoader() }
    /**
     * Holds the callback from the latest loadNativeAd call; the listener below uses the method
     * parameter, not this field.
     */
    private var callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>? = null
    /**
     * Null until a load succeeds, then set from onSuccess's return value. The mapper's
     * setMediationCallback can replace it, and all reporting calls are skipped while it is null.
     */
    private var mediationCallback: MediationCallback? = null
    /**
     * Null until an ad has been mapped. Each DorvaDorMapper overwrites it with that ad's eCPM, and
     * recordImpression reads it back.
     */
    private var adBidPrice: Double? = null

    /**
     * A missing price counts as zero, so normalizeRevenue always receives a number.
     */
    private fun resolvedBidPrice(): Double = adBidPrice ?: 0.0

    override fun loadNativeAd(
            configuration: MediationAdConfiguration,
            callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) {
        this.callback = callback

        adLoader.loadAd(
                configuration,
                context = configuration.context,
                adType = AdType.NATIVE,
                object : AdListener {

                    // The mapper copies the ad's fields and sets adBidPrice in its constructor,
                    // which runs before onSuccess, so the price is stored before the caller gets
                    // the ad.
                    override fun onAdLoaded(ad: Ad) =
                            callback
                                    .onSuccess(
                                            DorvaDorNativeAd(
                                                    DorvaDorMapper(
                                                            ad = ad,
                                                            context = configuration.context,
                                                    ),
                                                    configuration.ttl,
                                            )
                                    )
                                    .let { mediationCallback = it }

                    // Failures are passed on unchanged, and mediationCallback keeps whatever value
                    // it had before.
                    override fun onAdFailed(adError: AdError) {
                        callback.onFailure(adError)
                    }
                },
        )
    }

    inner class DorvaDorMapper(
            val ad: Ad,
            context: Context,
    ) : MediationNativeAdMapper() {

        /**
         * Every asset is copied in the constructor, and finishMapping runs last, after
         * overrideClickHandling has also been set.
         */
        init {
            headline = ad.title
            body = ad.body
            callToAction = ad.cta
            logo = ad.logo
            imageUrl = ad.mainImage
            dspBranding = ad.dspBranding
            mediaView =
                    DorvaDorMediaView(context).apply {
                        // The media view's video slot is given the main image URL, the same string
                        // that goes to imageUrl.
                        mediaContent = MediaContent(videoUrl = ad.mainImage)
                    }
            ecpm = ad.ecpm
            this@DorvaDorNativeAdLoader.adBidPrice = ad.ecpm
            landingUrl = ad.destUrl
            openUrlInApp = ad.openUrlInApp

            overrideClickHandling = false
            finishMapping()
        }

        /**
         * Left empty; clicks and impressions reach this mapper only through recordClicks and
         * recordImpression.
         */
        override fun trackViews(
                containerView: View,
                clickableAssetViews: Map<String, View>,
        ) {
        }

        /**
         * Notifies the mediation callback first, then passes each click tracking URL to adLoader.
         * If the tracking block or its list is null, no URL is passed.
         */
        override fun recordClicks() {
            mediationCallback?.onAdClicked()
            ad.tracking?.click?.forEach { adLoader.recordTrackers(it) }
        }

        override fun setMediationCallback(callback: MediationCallback) {
            mediationCallback = callback
        }

        /**
         * Uses the same order as clicks, then reports revenue after the impression trackers.
         */
        override fun recordImpression() {
            mediationCallback?.onAdImpression()
            ad.tracking?.impression?.forEach { adLoader.recordTrackers(it) }
            // Reports the ad's revenue, based on its eCPM, once it has been seen.
            mediationCallback?.onPaidEvent(
                    normalizeRevenue(resolvedBidPrice(), SDK.DORVADOR),
                    "",
                    "DORVADOR",
            )
        }

        override fun release() {
        }
    }
}
