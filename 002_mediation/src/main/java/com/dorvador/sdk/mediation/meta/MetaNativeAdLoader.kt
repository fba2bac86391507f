/*
 * Adapts a Meta native ad to the mediation layer's native-loader contract. loadNativeAd stores the
 * load callback and ttl, creates the MediaView and NativeAd, and starts a load with this object as
 * Meta's listener. On success the ad is wrapped in a MetaMapper and a MetaNativeAd, and the
 * MediationCallback that onSuccess returns then receives forwarded clicks and impressions.
 * loadNativeAd must run before any listener method or mapper call, because nativeAd is lateinit.
 */
package com.dorvador.sdk.mediation.meta

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeAdMapper
import com.dorvador.sdk.mediation.NativeAdLoader
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener

class MetaNativeAdLoader : NativeAdLoader, NativeAdListener {
    /**
     * Assigned only in loadNativeAd; onAdLoaded and trackViews read it, so reaching them before a
     * load throws.
     */
    private lateinit var nativeAd: NativeAd
    private var callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>? = null
    private var mediaView: MediaView? = null
    private var expiry: Long = 0
    /**
     * Stays null until onSuccess returns or setMediationCallBack sets it, so clicks and
     * impressions arriving earlier are dropped.
     */
    private var mediationCallback: MediationCallback? = null

    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) {
        // A second load on the same instance overwrites the callback, ttl, media view and ad from
        // the first.
        this.callback = callback; expiry = configuration.ttl
        mediaView = MediaView(configuration.context)
        nativeAd = NativeAd(configuration.context, configuration.adUnitId)
        val loadAdConfig = nativeAd.buildLoadAdConfig().withAdListener(this).build()
        nativeAd.loadAd(loadAdConfig)
    }

    override fun onError(ad: Ad?, error: AdError?) {
        // Falls back to code 101 when Meta passes no error, in which case the message is null too.
        callback?.onFailure(
            com.dorvador.sdk.mediation.AdError(
                error?.errorCode ?: 101,
                error?.errorMessage
            )
        )
    }

    override fun onAdLoaded(ad: Ad?) {
        // A null ad reports neither success nor failure, so the caller's callback is never
        // invoked.
        if (ad == null) return
        val metaMapper = MetaMapper(nativeAd, mediaView)
        mediationCallback = callback?.onSuccess(MetaNativeAd(metaMapper, expiry))
    }

    override fun onAdClicked(ad: Ad?) {
        mediationCallback?.onAdClicked()
    }

    override fun onLoggingImpression(ad: Ad?) {
        mediationCallback?.onAdImpression()
    }

    override fun onMediaDownloaded(ad: Ad?) {}

    inner class MetaMapper(private val ad: NativeAd, private val metaMediaView: MediaView?) : MediationNativeAdMapper() {
        init {
            headLine = ad.adHeadline
            body = ad.adBodyText
            callToAction = ad.adCallToAction
            logo = ad.adIcon?.url

            mediaView = metaMediaView
            // Meta handles clicks itself through registerViewForInteraction below.
            overrideClickHandling = true
            imageURL = ad.adCoverImage?.url
        }

        override fun trackViews(view: View, iconView: View?, viewMap: Map<String, View>?) {
            super.trackViews(view, iconView, viewMap)

            // Clears any earlier registration before registering again, so repeated trackViews
            // calls rebind the ad to the new views.
            ad.unregisterView()
            val context = view.context
            val adOptionsView = AdOptionsView(context, this@MetaNativeAdLoader.nativeAd, null)
            // Removes AdOptionsView children already in the view so repeated binds don't stack
            // icons; only direct children are checked, and nothing is added if the view is not a
            // ViewGroup. The inner post sets leftMargin to the container width minus the icon
            // width, e.g. 1000 - 80 = 920.
            val run = {
                val lp = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                (view as? ViewGroup)?.let { group ->
                    (0 until group.childCount).map { group.getChildAt(it) }
                        .filterIsInstance<AdOptionsView>().forEach { group.removeView(it) }
                }
                (view as? ViewGroup)?.addView(adOptionsView)
                // Align the AdOptions view to the right edge once both views are laid out
                adOptionsView.post { lp.leftMargin = view.width - adOptionsView.width; adOptionsView.layoutParams = lp }
            }
            // Posted so it runs after the current layout pass, when the container's width is
            // known.
            view.post { run() }

            // The values of viewMap become the clickable views; a null map passes null.
            ad.registerViewForInteraction(view, metaMediaView, viewMap?.values?.toMutableList())
        }

        override fun setMediationCallBack(callback: MediationCallback?) {
            this@MetaNativeAdLoader.mediationCallback = callback
        }

        override fun destroy() {
            ad.destroy()
        }
    }

}
