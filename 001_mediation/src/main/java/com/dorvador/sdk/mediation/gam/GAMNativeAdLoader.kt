/*
 * Loads Google Ad Manager native ads, either standard or custom-format, through the Google Mobile
 * Ads AdLoader and adapts them to the mediation interfaces. The loader object is its own
 * AdListener, so load failures, clicks and impressions all come back through its overrides.
 * Failures go to whichever load callback is stored. Clicks, impressions and paid events go to
 * mediationCallback, which is taken from the return value of onSuccess and can later be replaced
 * through the mapper or the custom-format wrapper. For standard ads, GAMMapper copies the assets
 * when it is built, and trackViews later moves the host layout into a NativeAdView.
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
import com.dorvador.sdk.mediation.normalizeRevenue
import com.dorvador.sdk.mediation.util.logMessage
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView

@Keep
internal class GAMNativeAdLoader : AdListener(), NativeAdLoader {


    /**
     * Set by loadNativeAd and read both when an ad arrives and when loading fails.
     */
    private var callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>? =
        null
    /**
     * Set by loadNativeCustomFormatAd; onAdFailedToLoad reports to this and to callback, so the
     * failure reaches whichever load path was used.
     */
    private var callbackNativeCustom: MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback>? =
        null
    /**
     * Target for clicks, impressions and paid events; while it is null, those events are dropped.
     */
    private var mediationCallback: MediationCallback? = null

    /**
     * Holds the most recently wrapped standard native ad; it is passed to onSuccess.
     */
    var ad: GAMNativeAd? = null

    var eCPM: Double? = null

    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) {
        // Stored before the request starts because the success block and onAdFailedToLoad read the
        // field, not the parameter.
        this.callback = callback
        val adLoader = AdLoader.Builder(configuration.context, configuration.adUnitId)
            .forNativeAd { ad ->
                val adView = NativeAdView(configuration.context)
                adView.mediaView = MediaView(configuration.context)
                val mapper = GAMMapper(ad, adView)
                // The configuration's eCPM is stored on the mapper's ecpm.
                mapper.ecpm = configuration.eCPM
                this.ad = GAMNativeAd(mapper, configuration.ttl)
                // Every paid event sends normalized revenue to the current mediationCallback, if
                // one is set, and logs the raw micros, currency and precision as an AD_ECPM event.
                ad.setOnPaidEventListener { adValue ->
                    mediationCallback?.onPaidEvent(
                        adValue.valueMicros.normalizeRevenue(SDK.GAM),
                        configuration.adUnitId,
                        adNetwork = "GAM"
                    )
                    val params = mapOf(
                        "valueMicros" to adValue.valueMicros.toString(),
                        "currencyCode" to adValue.currencyCode,
                        "precision" to "${adValue.precisionType}",
                    )
                    params.toString().logMessage("ad impression ecpm")
                    AdLogger.log(
                        requestId = configuration.reqId,
                        eventType = EventType.AD_ECPM,
                        adType = AdType.NATIVE,
                        placement = configuration.placement.id,
                        adUnit = configuration.adUnitId,
                        sdk = configuration.sdk_name,
                        configuration,
                        params = params
                    )
                }
                val nad = this.ad
                val cb = this.callback
                // If either value is missing, mediationCallback becomes null; otherwise it takes
                // what onSuccess returns, and later events from this ad go there.
                mediationCallback = if (null == nad || null == cb)
                    null
                else
                    cb.onSuccess(nad)

            }
            .withAdListener(this)
            .withNativeAdOptions(
                NativeAdOptions
                    .Builder()
                    .setRequestCustomMuteThisAd(true)
                    .setAdChoicesPlacement(1)
                    .build()
            )
            .build()
        // The request is built from the configuration and its ad targeting; results arrive
        // asynchronously in the handlers above.
        adLoader.loadAd(buildAdRequest(configuration, configuration.adTargeting))
    }

    fun loadNativeCustomFormatAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback>
    ) {
        callbackNativeCustom = callback
        val adLoader =
            AdLoader.Builder(configuration.context, configuration.adUnitId)
        // One handler is registered for each custom format id, and a null id list registers none;
        // the null argument means no custom click listener is given.
        configuration.nativeCustomFormatId?.forEach { id ->
            adLoader.forCustomFormatAd(id,
                { ad ->
                    val ad1 = GAMNativeCustomFormatAd(ad, configuration.ttl) {
                        // Assigning mediationCallback on the wrapped ad writes into this loader,
                        // which is where the AdListener overrides read it.
                        mediationCallback = it
                    }
                    mediationCallback = callbackNativeCustom?.onSuccess(ad1)
                }, null)

        }
        adLoader
            .withAdListener(this)
            .build()
            .loadAd(buildAdRequest(configuration, configuration.adTargeting))
    }


    /**
     * Declared inner so that it can reach the loader's mediationCallback through loader.
     */
    inner class GAMMapper(
        val ad: NativeAd,
        val adView: NativeAdView
    ) : MediationNativeAdMapper() {
        val loader: GAMNativeAdLoader = this@GAMNativeAdLoader

        /**
         * Acts only when view is a ViewGroup with at least one child. The map keys headline, body,
         * icon, cta and starRating pick the asset views, and a missing key leaves that asset view
         * null.
         */
        override fun trackViews(view: View, map: Map<*, *>?) {
            (view as? ViewGroup)?.apply {
                val firstChild =
                    this
                        .children
                        .firstOrNull()
                if (null != firstChild) {
                    // Move the rendered content into the GAM ad view and bind the asset views to it.
                    this.removeView(firstChild)
                    adView.headlineView = map?.get("headline") as View?
                    adView.bodyView = map?.get("body") as View?
                    adView.iconView = map?.get("icon") as View?
                    adView.callToActionView = map?.get("cta") as View?
                    adView.starRatingView = map?.get("starRating") as View?
                    adView.removeView(firstChild)
                    // A view can have only one parent, so the child is removed from both
                    // containers before it is added to adView, and adView is detached from any old
                    // parent before it is added here.
                    adView.addView(firstChild)
                    adView.setNativeAd(ad)
                    (adView.parent as? ViewGroup)?.removeView(adView)
                    addView(adView)
                }
            }
        }

        /**
         * The callback is stored on the outer loader, not on the mapper.
         */
        override fun setMediationCallback2(callback: MediationCallback?) {
            loader.mediationCallback = callback
        }

        /**
         * Destroys the underlying Google ad; the mapper should not be used afterwards.
         */
        override fun release() {
            ad.destroy()
        }

        init {
            headLine = ad.headline
            body = ad.body
            advertiser = ad.advertiser
            cta = ad.callToAction
            // logo is set only when an icon exists; otherwise the mapper keeps its default.
            ad.icon?.let { logo = it.uri.toString() }
            mediaView = adView.mediaView
            starRating = ad.starRating
            overrideClickHandling = true
            aspectRatio = ad.mediaContent?.aspectRatio
            // imageUrl is set only when at least one image exists; otherwise the mapper keeps its
            // default.
            if (ad.images.isNotEmpty()) {
                imageUrl = ad.images[0].uri.toString()
            }
        }
    }

    /**
     * Handles failures from both load paths; a callback that was never set is skipped.
     */
    override fun onAdFailedToLoad(p0: LoadAdError) {
        super.onAdFailedToLoad(p0)
        callback?.onFailure(AdError(p0.code, p0.message))
        callbackNativeCustom?.onFailure(AdError(p0.code, p0.message))
    }

    /**
     * Click and impression events are forwarded only when a mediationCallback is present.
     */
    override fun onAdClicked() {
        super.onAdClicked()
        mediationCallback?.onAdClicked()
    }

    override fun onAdImpression() {
        super.onAdImpression()
        mediationCallback?.onAdImpression()
    }

}
