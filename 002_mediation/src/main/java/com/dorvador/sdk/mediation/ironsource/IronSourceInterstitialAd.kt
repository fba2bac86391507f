/*
 * Wraps a LevelPlay interstitial so it can be used as a mediation interstitial ad. loadAd creates
 * the ad for the configured ad unit id, makes this object its listener and starts loading. Load
 * results go to the load callback. On success the returned callback is kept only if it is a
 * MediationInterstitialCallback. Clicks, closes, failed displays, impressions and revenue reach
 * the caller only through that kept callback. showAd needs an Activity and an ad that reports
 * itself ready; destroy drops the reference, so later showAd calls do nothing.
 */
package com.dorvador.sdk.mediation.ironsource

import android.app.Activity
import android.content.Context
import com.dorvador.internal.obfuscated.AdErrorReporter
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationInterstitialCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.getRevenuePerImpression
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener

class IronSourceInterstitialAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
) : MediationInterstitialAd, LevelPlayInterstitialAdListener {

    private var interstitialAd: LevelPlayInterstitialAd? = null
    override var mediationCallback: MediationInterstitialCallback? = null

    override val adType: AdType = AdType.INTERSTITIAL
    override val sdk: SDK = SDK.IRONSOURCE
    override val ttl: Long
        get() = configuration.ttl
    private var adBidPrice: Double? = null

    /**
     * Must run before showAd; until then interstitialAd is null and showAd returns without effect.
     */
    fun loadAd() {
        interstitialAd = LevelPlayInterstitialAd(configuration.adUnitId)
        interstitialAd!!.setListener(this);
        interstitialAd!!.loadAd()
    }


    override fun showAd(context: Context) {
        when (context) {
            is Activity -> {
                // When the ad is missing or not yet ready, nothing is shown and no callback fires.
                interstitialAd?.let {
                    if (it.isAdReady) {
                        it.showAd(context)
                    }
                }
            }

            else -> {
                // A non-Activity context is reported as error code 101 through the load callback
                // instead of being shown.
                AdErrorReporter.report(
                    101,
                    "Activity context is required",
                    callback
                )
            }
        }
    }

    override fun destroy() {
        // Only clears the reference; the listener methods below can still fire and use
        // mediationCallback.
        interstitialAd = null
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
        // The safe cast yields null when onSuccess returns some other MediationCallback type, and
        // all later events are then silent.
        mediationCallback = callback.onSuccess(this) as? MediationInterstitialCallback

    }

    override val eCPM: Double?
        get() = adBidPrice

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        mediationCallback?.onAdClicked()
        super.onAdClicked(adInfo)
    }

    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
        mediationCallback?.onAdClosed()
        super.onAdClosed(adInfo)
    }

    override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
        // The load has already succeeded, so a failed show ends as a close.
        mediationCallback?.onAdClosed()
        super.onAdDisplayFailed(error, adInfo)
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        mediationCallback?.onAdImpression()
        // Revenue is converted by getRevenuePerImpression and reported with the ad unit id and the
        // "IRONSOURCE" label, in the same way as the banner.
        mediationCallback?.onAdRevenuePaid(getRevenuePerImpression(adInfo.revenue,SDK.IRONSOURCE),adInfo.adUnitId,"IRONSOURCE")
    }
}
