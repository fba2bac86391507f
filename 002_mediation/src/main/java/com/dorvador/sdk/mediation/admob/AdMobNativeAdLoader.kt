/*
 * Adapts AdMob native ads to the mediation layer's NativeAdLoader contract. loadNativeAd builds an
 * AdLoader whose native-ad handler wraps each loaded NativeAd in an AdMobMapper, stores it as an
 * AdMobNativeAd and reports it through the load callback. The loader itself is the AdListener, so
 * it receives load failures, clicks and impressions. The MediationCallback returned by onSuccess,
 * or set later through the mapper, is the field through which revenue, click and impression events
 * leave, and events that arrive before it is set are dropped.
 */
package com.dorvador.sdk.mediation.admob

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
import com.dorvador.sdk.mediation.NativeAdLoader
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.gam.getAdRequest
import com.dorvador.sdk.mediation.getRevenuePerImpression
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView

@Keep
class AdMobNativeAdLoader : AdListener(), NativeAdLoader {
    /**
     * Holds the most recently loaded ad; each successful load replaces it.
     */
    internal var ad: AdMobNativeAd? = null
    private var callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>? = null
    private var mediationCallback: MediationCallback? = null
    var eCPM: Double? = null
    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) {
        // Kept so that onAdFailedToLoad, which arrives on this listener rather than in the builder
        // lambda, reports to the same caller.
        this.callback = callback
        val adLoader = AdLoader.Builder(configuration.context, configuration.adUnitId)
            .forNativeAd { nativeAd ->
                val nativeView = NativeAdView(configuration.context)
                // The mapper exposes this MediaView as its mediaView, so it must exist before the
                // mapper is constructed.
                nativeView.mediaView = MediaView(configuration.context)
                val nativeAdMapper = AdMobMapper(nativeAd, nativeView)
                nativeAdMapper.eCPM = configuration.eCPM
                ad = AdMobNativeAd(nativeAdMapper, configuration.ttl)
                // The listener reads mediationCallback when revenue is paid, not now, so it still
                // reaches the callback assigned a few lines below.
                nativeAd.setOnPaidEventListener { adValue ->
                    mediationCallback?.onAdRevenuePaid(
                        getRevenuePerImpression(adValue.valueMicros.toDouble(), SDK.ADMOB),
                        configuration.adUnitId,
                        SDK.ADMOB.name
                    )
                    // Revenue is also logged as an AD_ECPM event with the raw micros, currency and
                    // precision, whether or not a mediation callback is set.
                    AdLogger.logEvent(
                        configuration.reqId, EventType.AD_ECPM,
                        AdType.NATIVE,
                        configuration.placement.id,
                        configuration.adUnitId,
                        configuration.sdk_name,
                        configuration = configuration,
                        params = buildMap {
                            put("valueMicros", "${adValue.valueMicros}")
                            put("currencyCode", adValue.currencyCode)
                            put("precision", "${adValue.precisionType}")
                        }
                    )
                }

                // onSuccess returns the callback for later events; if it returns null, clicks,
                // impressions and revenue go nowhere until setMediationCallBack supplies one.
                mediationCallback = ad?.let { ad -> this.callback?.onSuccess(ad) }
            }
            .withAdListener(this)
            .withNativeAdOptions(
                NativeAdOptions.Builder()
                    .setRequestCustomMuteThisAd(true)
                    .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                    .build()
            ).build()
        adLoader.loadAd(configuration.getAdRequest(configuration.adTargeting))
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        // Converts AdMob's error code and message into the mediation AdError.
        callback?.onFailure(AdError(loadAdError.code, loadAdError.message))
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
     * Copies the NativeAd's assets into the mapper fields and, on trackViews, wraps the
     * publisher's rendered view in the NativeAdView so that AdMob can track it.
     */
    inner class AdMobMapper(
        private val ad: NativeAd,
        private val adView: NativeAdView
    ) : MediationNativeAdMapper() {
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
            // Only the first image is exposed, and ads without images leave imageURL unset.
            if (!ad.images.isNullOrEmpty()) {
                imageURL = ad.images[0].uri.toString()
            }
        }

        override fun trackViews(view: android.view.View, iconView: View?, viewMap: Map<String, View>?) {
            super.trackViews(view, iconView, viewMap)

            // Does nothing unless the tracked view is a ViewGroup with at least one child, and
            // only that first child is wrapped.
            val layout = view as? ViewGroup
            val attachedView = layout?.children?.firstOrNull()
            if (layout != null && attachedView != null) {
                // Move the rendered child into the AdMob NativeAdView and put that view in its place
                layout.removeView(attachedView)
                // Assets are looked up under the keys headline, body, icon, cta and starRating; a
                // missing key leaves that asset unregistered.
                adView.headlineView = viewMap?.get("headline")
                adView.bodyView = viewMap?.get("body")
                adView.iconView = viewMap?.get("icon")
                adView.callToActionView = viewMap?.get("cta")
                adView.starRatingView = viewMap?.get("starRating")
                adView.removeView(attachedView)
                (adView as ViewGroup).addView(attachedView)
                // Called after the asset views are assigned and the content is attached, so the
                // NativeAdView registers those views with this ad.
                adView.setNativeAd(ad)
                (adView.parent as? ViewGroup)?.removeView(adView)
                // Puts the NativeAdView where the removed child was. It was detached from any
                // previous parent just before, so a repeated trackViews call does not trip
                // addView's single-parent check.
                layout.addView(adView)
            }
        }


        override fun destroy() {
            ad.destroy()
        }

        override fun setMediationCallBack(mediationCallback: MediationCallback?) {
            // Writes the outer loader's field, so the loader's click and impression handlers and
            // the paid-event listener all use this callback.
            this@AdMobNativeAdLoader.mediationCallback = mediationCallback
        }
    }
}
