/*
 * Bridges a DorvaDor native ad load into a Google Mobile Ads unified native mediation request.
 * loadAd starts the loader with two inner listeners. When an ad loads, its logo and main image are
 * downloaded in a background coroutine. A UnifiedNativeAdMapper is then built on the main thread
 * and passed to the Google callback's onSuccess. The mapper copies the ad's text, media and
 * images, and routes clicks, impressions and view tracking back to the DorvaDor ad. The native
 * callback returned by onSuccess carries later click and impression reports.
 */
package com.dorvador.sdk.mediation.customevent

import android.content.Context
import android.util.Log
import android.view.View

import androidx.annotation.Keep

import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdEventsListener
import com.dorvador.sdk.mediation.AdRequestConfiguration
import com.dorvador.sdk.mediation.DorvaDorAdLoader
import com.dorvador.sdk.mediation.MediationAdListener
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.UrlOpener
import com.dorvador.sdk.mediation.util.sdkLog
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("ConstructorParameterNaming")
@Keep
class DorvaDorCustomEventNativeAd(
    private val configuration: MediationNativeAdConfiguration,
    private val callback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>,
    private val serverParameter: ServerParameter?
) {

    /**
     * Assigned only after both image downloads finish, so events reported before then are lost.
     */
    private var nativeAdCallback: MediationNativeAdCallback? = null

    fun loadAd() {
        val adLoader = DorvaDorAdLoader.builder()
            .withAdsListener(NativeAdListener())
            .withAdsEventsListener(NativeAdEventListener())
            .build()
        adLoader.loadAdForCustomEvent(
            AdRequestConfiguration.builder(
                configuration.context,
                serverParameter?.placementId ?: ""
            ).yieldGroupBidPriceRange(serverParameter?.yieldGroupBidPriceRange)
                .build()
        )
    }

    inner class NativeAdListener : MediationAdListener() {
        override fun onNativeAdLoaded(ad: MediationNativeAd) {
            super.onNativeAdLoaded(ad)
            // The two downloads run one after the other, and a null logo or imageURL leaves that
            // asset null. Google's success callback is therefore delayed until both downloads have
            // completed.
            GlobalScope.launch {
                val logoImage = ad.logo?.let {
                    DorvaDorNativeAdImage.downloadImage(configuration.context, it)
                }

                val image = ad.imageURL?.let {
                    DorvaDorNativeAdImage.downloadImage(configuration.context, it)
                }

                // The mapper is built and onSuccess is called on the main thread, even though the
                // downloads ran off it.
                withContext(Dispatchers.Main) {
                    sdkLog()("CustomMediationEvent", "Native ad loaded with eCPM ${ad.eCPM}")
                    nativeAdCallback = callback.onSuccess(
                        DorvaDorMediationNativeAdMapper(
                            configuration.context,
                            ad, MediationImageAssets(
                                logoImage,
                                image
                            )
                        )
                    )
                }
            }
        }

        override fun onFailure(adError: AdError) {
            sdkLog()("CustomMediationEvent", "Native ad call failed with error ${adError.errorMessage}")
            // A null error message becomes an empty string, and the error domain is always empty.
            callback.onFailure(
                com.google.android.gms.ads.AdError(adError.errorCode, adError.errorMessage ?: "", "")
            )
        }
    }

    /**
     * Each instance wraps one loaded MediationNativeAd together with the images already downloaded
     * for it.
     */
    inner class DorvaDorMediationNativeAdMapper(
        private val context: Context,
        private val nativeAd: MediationNativeAd,
        imageAssets: MediationImageAssets
    ) : UnifiedNativeAdMapper() {

        /**
         * Only non-null fields are copied, so a missing headline, body or call to action leaves
         * the mapper's default in place.
         */
        init {
            nativeAd.callToAction?.let {
                callToAction = it
            }

            nativeAd.body?.let {
                body = it
            }

            nativeAd.headLine?.let {
                headline = it
            }

            // These flags from the ad decide whether the Google SDK or the handleClick and
            // recordImpression overrides below handle clicks and impressions.
            setOverrideClickHandling(nativeAd.overrideClickHandling)
            setOverrideImpressionRecording(nativeAd.overrideImpressionHandling)

            nativeAd.mediaView?.let {
                setMediaView(it)
            }
            imageAssets.icon?.let {
                icon = it
            }

            // setImages is called only when a main image exists, and then with a one-element list.
            val images: ArrayList<DorvaDorNativeAdImage> = ArrayList()
            imageAssets.image?.let {
                images.add(it)
                setImages(images)
            }
        }

        /**
         * Each impression is reported both to the base mapper and to the DorvaDor ad.
         */
        override fun recordImpression() {
            super.recordImpression()
            nativeAd.recordImpression()
        }

        /**
         * When landingUrl is null, nothing opens and no click is recorded, although
         * super.handleClick has already run.
         */
        override fun handleClick(view: View) {
            super.handleClick(view)
            val clickUrl = nativeAd.landingUrl
            clickUrl?.let {
                UrlOpener.openUrl(
                    url = it,
                    openUrlInApp = nativeAd.openUrlInApp
                )
                nativeAd.recordClicks()
            }
        }

        override fun trackViews(
            view: View,
            clickableAssetView: Map<String, View>,
            nonClickableAssetView: Map<String, View>
        ) {
            super.trackViews(view, clickableAssetView, nonClickableAssetView)

            //Make all clickable views handle click
            clickableAssetView.entries.forEach {
                // This replaces any existing click listener on each clickable asset view.
                it.value.setOnClickListener { clickedView ->
                    handleClick(clickedView)
                }
            }

            //Record the impression and start tracking the views.
            recordImpression()
            // Only the clickable asset map is forwarded, with null in the middle argument. Because
            // this runs on every trackViews call, the impression is recorded each time views are
            // tracked.
            nativeAd.trackViews(view, null, clickableAssetView)
        }
    }

    /**
     * Forwards DorvaDor click and impression events to the Google native callback when one exists.
     */
    inner class NativeAdEventListener : AdEventsListener() {
        override fun onAdClicked() {
            nativeAdCallback?.reportAdClicked()
        }

        override fun onAdImpression() {
            nativeAdCallback?.reportAdImpression()
        }

        /**
         * Revenue events are only logged here and are not passed on to the Google callback.
         */
        override fun onAdRevenuePaid(revenue: Double, adUnitId: String, network: String) {
            Log.d("checkHere", "DorvadorCustomEvent onAdRevenuePaid revenue = $revenue adUnitId = $adUnitId network = $network")
        }
    }
}
