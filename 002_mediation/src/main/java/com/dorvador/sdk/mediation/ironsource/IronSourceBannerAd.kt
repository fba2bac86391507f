/*
 * Wraps a LevelPlay banner view so it can be used as a mediation banner ad. loadAd builds the view
 * from the configuration's context and ad unit id, registers this object as its listener, sets the
 * size and refresh mode, and then starts the load. A failed load goes to the load callback's
 * onFailure. A successful load hands this object to onSuccess and keeps the returned
 * MediationCallback for later clicks, impressions and revenue. view and destroy have nothing to
 * act on until loadAd has run.
 */
package com.dorvador.sdk.mediation.ironsource

import android.view.View
import android.widget.FrameLayout
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationAdSize
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.getRevenuePerImpression
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener

class IronSourceBannerAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
) : MediationBannerAd, LevelPlayBannerAdViewListener {

    private var bannerView: LevelPlayBannerAdView? = null
    /**
     * Uses the first requested size, or 300x250 when adSize is null or empty; an empty list gives
     * firstOrNull() == null, so the size becomes 300x250 and later maps to MEDIUM_RECTANGLE.
     */
    private val size = configuration.adSize?.firstOrNull() ?: MediationAdSize(300, 250)
    override var mediationCallback: MediationCallback? = null
    private var mWrappedAdView: FrameLayout? = null
    private var bannerAd: LevelPlayBannerAdView? = null

    /**
     * Returns the LevelPlay view itself, and null before loadAd.
     */
    override val view: View?
        get() = bannerAd

    override val adType: AdType = AdType.BANNER
    override val sdk: SDK = SDK.IRONSOURCE
    override val ttl: Long
        get() = configuration.ttl
    override fun destroy() {
        // The safe call makes destroy before loadAd a no-op.
        bannerAd?.destroy()
    }

    fun loadAd() {
        bannerAd = LevelPlayBannerAdView(configuration.context, configuration.adUnitId)
        bannerAd!!.setBannerListener(this)
        bannerAd!!.setAdSize(getAdSize(size.width, size.height))
        // A null setting leaves LevelPlay's refresh behaviour untouched; true resumes and false
        // pauses auto-refresh, both applied before the load starts.
        val enableRefresh = configuration.enableRefresh
        if (enableRefresh != null) {
            if (enableRefresh) bannerAd?.resumeAutoRefresh() else bannerAd?.pauseAutoRefresh()
        }
        bannerAd?.loadAd()
    }

    /**
     * Only exact matches with the three standard sizes use the predefined constants; anything
     * else, such as 320x100, becomes createCustomSize(320, 100).
     */
    fun getAdSize(width: Int, height: Int): LevelPlayAdSize {
        return if (width == 320 && height == 50) {
            LevelPlayAdSize.BANNER
        } else if (width == 320 && height == 90) {
            LevelPlayAdSize.LARGE
        } else if (width == 300 && height == 250) {
            LevelPlayAdSize.MEDIUM_RECTANGLE
        } else {
            LevelPlayAdSize.createCustomSize(width, height)
        }
    }

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        callback.onFailure(
            AdError(
                error.errorCode,
                error.errorMessage
            )
        )
    }

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        // This is the only place mediationCallback is set, so events that arrive before a
        // successful load are dropped by the safe calls below.
        mediationCallback = callback.onSuccess(this)
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        mediationCallback?.onAdClicked()
        super.onAdClicked(adInfo)
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        mediationCallback?.onAdImpression()
        // The raw revenue is converted by getRevenuePerImpression for this SDK and reported with
        // the ad unit id and the "IRONSOURCE" label.
        mediationCallback?.onAdRevenuePaid(getRevenuePerImpression(adInfo.revenue,SDK.IRONSOURCE),adInfo.adUnitId,"IRONSOURCE")
        super.onAdDisplayed(adInfo)
    }
}
