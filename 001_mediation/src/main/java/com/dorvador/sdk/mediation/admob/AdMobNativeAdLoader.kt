/*
 * Loads one AdMob native ad per call and wraps it so the mediation layer can render and track it.
 * `loadNativeAd` builds an AdMob `AdLoader`. Its native-ad lambda puts the ad in a `NativeAdView`,
 * then an `AdMobMapper`, then an `AdMobNativeAd`, and reports success. The loader registers itself
 * as the `AdListener`, so load failures, clicks and impressions come back to this object. Paid
 * events, clicks and impressions are all forwarded through the shared `mediationCallback`. That
 * field is set either from `onSuccess` or later by the mapper's `setMediationCallback2`.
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
import com.dorvador.sdk.mediation.gam.buildAdRequest
import com.dorvador.sdk.mediation.normalizeRevenue
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * Serves as the AdListener of its own AdLoader, so the overrides at the end of this class receive
 * that loader's events.
 */
@Keep
class AdMobNativeAdLoader : AdListener(),NativeAdLoader {

    /**
     * Set by loadNativeAd and used for both the success report and the failure report; a second
     * load replaces it.
     */
    private var callback: MediationAdLoadCallback<MediationNativeAd,MediationCallback>? = null

    /**
     * Stays null until onSuccess returns or setMediationCallback2 runs; clicks, impressions and
     * paid events that arrive before then are dropped.
     */
    private var mediationCallback: MediationCallback? = null

    var eCPM: Double? = null

    /**
     * Replaced each time AdMob delivers a native ad.
     */
    var ad = null as AdMobNativeAd?

    override fun loadNativeAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>) {

        this.callback = callback

        // The lambda runs only after AdMob delivers an ad; errors arrive through onAdFailedToLoad
        // via withAdListener(this).
        val adLoader = AdLoader.Builder(configuration.context,configuration.adUnitId).forNativeAd {
            nativeAd ->

            val adView = NativeAdView(configuration.context)

            // The mapper reads adView.mediaView in its init, so the MediaView must be attached
            // before the mapper is built.
            adView.setMediaView(MediaView(configuration.context))

            val mapper = AdMobMapper( nativeAd ,adView)

            mapper.setEcpm(configuration.eCPM)

            val ttl = configuration.ttl

            ad = AdMobNativeAd(mapper,ttl)

            // The listener reads mediationCallback when the event fires, not when it is
            // registered, so a callback installed later still receives revenue; the log keeps the
            // raw micros, currency and precision.
            nativeAd.setOnPaidEventListener { adValue ->
                mediationCallback?.onPaidEvent(adValue.valueMicros.normalizeRevenue(SDK.ADMOB), configuration.adUnitId, "ADMOB")
                AdLogger.log(configuration.reqId, EventType.AD_ECPM, AdType.NATIVE, configuration.placement.id, configuration.adUnitId, configuration.sdk_name, configuration, buildMap<String, String> {
                    put("valueMicros", adValue.valueMicros.toString())
                    put("currencyCode", adValue.currencyCode)
                    put("precision", adValue.precisionType.toString())
                })
            }
            // ad was assigned just above, so the result depends only on whether a load callback is
            // stored.
            mediationCallback = if(ad != null && this.callback != null){
                this.callback!!.onSuccess(ad!!)
            } else null

        }.withAdListener(this).withNativeAdOptions(
            NativeAdOptions.Builder()
                .setRequestCustomMuteThisAd(true)
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                .build()
        ).build()

        val request = configuration.buildAdRequest(configuration.adTargeting)

        adLoader.loadAd(request)
    }

    /**
     * Declared inner so that setMediationCallback2 can write the enclosing loader's callback
     * field.
     */
    inner class  AdMobMapper(val nativeAd: NativeAd, val adView: NativeAdView) : MediationNativeAdMapper(){

        val loader = this@AdMobNativeAdLoader

        /**
         * Asset fields are copied once at construction; later changes to nativeAd are not
         * reflected.
         */
        init {
            super.setCallToAction(nativeAd.callToAction)
            super.setLogo(nativeAd.icon?.uri?.toString())
            super.setHeadLine(nativeAd.headline)
            super.setBody(nativeAd.body)
            super.setImageUrl(nativeAd.icon?.uri.toString())
            super.setMediaView2(adView.mediaView)
            super.starRating = nativeAd.starRating
            super.setOverrideClickHandling(true)
            super.setAspectRatio(nativeAd.mediaContent?.aspectRatio)
            if(nativeAd.images.isNotEmpty()) {
                super.setLandingUrl(nativeAd.images[0].uri.toString())
            }
        }

        // Moves the container's first child into the AdMob view and puts that view in its place.
        override fun trackViews(container: View,assets: Map<String, Any?>?) {

            // For a container holding one layout L, L is removed, the asset views are bound, and L
            // is re-parented inside adView. adView then takes L's place. If the container is not a
            // ViewGroup or has no children, nothing happens. Assets that are missing leave their
            // view unbound, but a non-View value makes the cast throw.
            val v = container as? ViewGroup

            val c = v?.children?.firstOrNull()

            if(v != null && c!=null){
                v.removeView(c)
                adView.headlineView = assets?.get("headline") as View?
                adView.bodyView = assets?.get("body") as View?
                adView.iconView = assets?.get("icon") as View?
                adView.callToActionView = assets?.get("cta") as View?
                adView.starRatingView = assets?.get("starRating") as View?
                adView.removeView(c)
                adView.addView(c)
                // Assigned after the asset views are set so AdMob binds the ad to those views.
                adView.nativeAd = nativeAd
                (adView.parent as? ViewGroup)?.removeView(adView)
                v.addView(adView)

            }

        }

        override fun release() {
            // Destroys the underlying AdMob ad; the mapper should not be rendered afterwards.
            nativeAd.destroy()
        }

        override fun setMediationCallback2(callback: MediationCallback) {
            // Replaces the loader-wide callback used by the paid listener, onAdClicked and
            // onAdImpression.
            loader.mediationCallback = callback
        }
    }

    override fun onAdFailedToLoad(p0: LoadAdError) {
        super.onAdFailedToLoad(p0)
        // Passes AdMob's code and message through unchanged.
        callback?.onFailure(AdError(p0.code, p0.message))
    }

    override fun onAdClicked() {
        super.onAdClicked()
        mediationCallback?.onAdClicked()
    }


    override fun onAdImpression() {
        super.onAdImpression()
        mediationCallback?.onAdImpression()
    }


}
