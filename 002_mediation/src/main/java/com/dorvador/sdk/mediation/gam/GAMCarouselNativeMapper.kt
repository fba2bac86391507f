/*
 * Maps one GAM NativeAd onto the SDK's native mapper. The constructor copies the headline, body,
 * advertiser, call to action, icon URI, rating, media view, aspect ratio and first image. Later,
 * bindViews moves the host's rendered child into the NativeAdView, registers the asset views found
 * by policyMap key, attaches the ad and puts the NativeAdView into the host. Callback assignment
 * is handed to onCallbackSet, and destroy destroys the NativeAd.
 */
package com.dorvador.sdk.mediation.gam

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAdMapper
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

internal class GAMCarouselNativeMapper(
    private val ad: NativeAd,
    private val adView: NativeAdView,
    private val onCallbackSet: (MediationCallback) -> Unit,
) : MediationNativeAdMapper() {
    init {
        headline = ad.headline
        body = ad.body
        advertiser = ad.advertiser
        callToAction = ad.callToAction
        icon = ad.icon?.uri?.toString()
        mediaView = adView.mediaView
        starRating = ad.starRating
        overrideClickHandling = true
        mediaAspectRatio = ad.mediaContent?.aspectRatio
        // Only the first image is used; if the list is empty, image keeps its default value.
        if (ad.images.isNotEmpty()) {
            image = ad.images[0].uri.toString()
        }
    }

    override fun bindViews(view: View, policyMap: Map<String, View>?) {
        (view as? ViewGroup)?.let { viewGroup ->
            val renderer = viewGroup.children.firstOrNull()
            // If view is not a ViewGroup or has no children, nothing is bound and setNativeAd is
            // never called.
            if (renderer != null) {
                // Move the rendered content into the NativeAdView and put that view in its place.
                viewGroup.removeView(renderer)

                // Each missing policyMap key, or a null map, leaves that asset view set to null.
                adView.headlineView = policyMap?.get("headline")
                adView.bodyView = policyMap?.get("body")
                adView.iconView = policyMap?.get("icon")
                adView.callToActionView = policyMap?.get("cta")
                adView.starRatingView = policyMap?.get("starRating")
                adView.removeView(renderer)
                adView.addView(renderer)
                adView.setNativeAd(ad)
                (adView.parent as? ViewGroup)?.removeView(adView)
                viewGroup.addView(adView)
            }
        }
    }

    override fun setMediationCallback(callback: MediationCallback) {
        onCallbackSet(callback)
    }

    override fun destroy() {
        ad.destroy()
    }
}
