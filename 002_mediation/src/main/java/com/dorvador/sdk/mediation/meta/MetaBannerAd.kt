/*
 * Loads one Audience Network banner for a mediation request and presents it as a
 * MediationBannerAd. loadAd builds the AdView, wraps it in a FrameLayout that becomes the exposed
 * view, and starts the load with this object as the listener. The SDK's listener calls then either
 * report failure to the load callback, or hand this object to onSuccess. In the success case, the
 * returned MediationCallback is kept to receive later click and impression events.
 */
package com.dorvador.sdk.mediation.meta

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK
import com.facebook.ads.Ad
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView

class MetaBannerAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
) : MediationBannerAd, AdListener {
    /**
     * Null until construction in loadAd succeeds, and it stays null if the constructor throws.
     */
    private var adView: AdView? = null
    override var mediationCallback: MediationCallback? = null
    private var mWrappedAdView: FrameLayout? = null

    companion object {
        const val ERROR_ADVIEW_CONSTRUCTOR_EXCEPTION = 1;
    }

    override val view: View?
        get() = mWrappedAdView


    fun loadAd() {
        try {
            // Use the tallest of the requested sizes, falling back to 320x50.
            val adSize = configuration.run {
                // This picks the entry with the greatest height, so [320x50, 300x250] gives
                // 300x250. A null or empty list gives null, and width and height then fall back
                // separately to 320 and 50.
                adSize?.maxByOrNull { it.height }
            }
            adView = AdView(
                configuration.context,
                configuration.adUnitId,
                AdSize(adSize?.width ?: 320, adSize?.height ?: 50)
            )
        } catch (e: Exception) {
            // Construction errors go to the load callback with ERROR_ADVIEW_CONSTRUCTOR_EXCEPTION.
            // The method then returns before any wrapper exists, so no load is started.
            callback.onFailure(
                AdError(
                    ERROR_ADVIEW_CONSTRUCTOR_EXCEPTION,
                    "Failed to create banner ad: ${e.message}"
                )
            )
            return
        }

        // Embed the ad view in a FrameLayout.
        val adViewLayoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // The wrapper is assigned before the load begins, which lets onAdLoaded pass its null
        // check.
        mWrappedAdView = FrameLayout(configuration.context)
        adView?.layoutParams = adViewLayoutParams
        mWrappedAdView?.addView(adView)
        adView?.loadAd(
            adView?.buildLoadAdConfig()?.withAdListener(this)?.build()
        )

    }

    /**
     * Forwards the click to the mediation callback.
     */
    override fun onAdClicked(ad: Ad?) {
        mediationCallback?.onAdClicked()
    }

    override fun onError(ad: Ad?, adError: com.facebook.ads.AdError?) {
        // A null SDK error becomes code 101 with a null message.
        val errorCode = adError?.errorCode ?: 101
        val errorMessage = adError?.errorMessage
        callback.onFailure(
            AdError(errorCode, errorMessage)
        )
    }

    override fun onAdLoaded(ad: Ad?) {
        // A load counts as a success only once the wrapper exists. The MediationCallback returned
        // by onSuccess is stored so that later clicks and impressions reach it, and events
        // arriving before this point are dropped by the null-safe calls.
        if (mWrappedAdView != null) {
            // ad successfully loaded
            mediationCallback = callback.onSuccess(this)
        }
    }

    override fun onLoggingImpression(ad: Ad?) {
        mediationCallback?.onAdImpression()
    }

    override val adType: AdType get() = AdType.BANNER

    override val sdk: SDK get() = SDK.META

    override val ttl: Long get() = configuration.ttl

    override fun destroy() {
        // Only the AdView is destroyed here, and the FrameLayout wrapper still holds it as a
        // child.
        adView?.destroy()
    }
}
