/*
 * Loads and shows a full-screen AppLovin MAX interstitial behind the MediationInterstitialAd
 * interface. loadAd creates the MaxInterstitialAd with this object as its listener and starts the
 * load. showAd only shows the ad once AppLovin reports it ready, so it must follow a successful
 * load. Load results go to the load callback, while display, click and close events go to the
 * MediationInterstitialCallback obtained from onSuccess.
 */
package com.dorvador.sdk.mediation.applovin

import android.app.Activity
import android.content.Context
import com.dorvador.internal.obfuscated.AdErrorReporter
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdLogger
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.EventType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationInterstitialCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.getFirstFewDecimalDigitsAsString
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd

/**
 * Used for displaying interstitial ads.
 */
class AppLovinInterstitialAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val mediationAdLoadCallback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
) : MediationInterstitialAd, MaxAdListener {

    private var interstitialAd: MaxInterstitialAd? = null
    override var mediationCallback: MediationInterstitialCallback? = null

    fun loadAd() {
        interstitialAd = MaxInterstitialAd(mediationAdConfiguration.adUnitId).apply {
            setListener(this@AppLovinInterstitialAd)
        }
        interstitialAd?.loadAd()
    }

    override fun showAd(context: Context) {
        // When the ad is not ready, for example before loading finishes or after it failed,
        // nothing is shown and an error is reported through the load callback instead.
        if (interstitialAd?.isReady == true)
            interstitialAd?.showAd(context as Activity)
        else {
            AdErrorReporter.report(
                107,
                "Ad was not ready to be shown",
                mediationAdLoadCallback
            )
        }
    }

    override fun onAdLoaded(ad: MaxAd) {
        // eCPM and adUnit are set before logging and before onSuccess, so the caller sees them on
        // the returned ad.
        eCPM = ad.revenue
        adUnit = ad.adUnitId
        AdLogger.logEvent(
            mediationAdConfiguration.reqId,
            EventType.AD_ECPM,
            adType,
            mediationAdConfiguration.placement.id,
            mediationAdConfiguration.adUnitId,
            sdk,
            configuration = mediationAdConfiguration,
            params = mutableMapOf<String, String>().apply {
                this["valueMicros"] = getFirstFewDecimalDigitsAsString(4, ad.revenue)
                this["currencyCode"] = "USD"
                this["precision"] = ad.revenuePrecision
            }
        )

        // The safe cast leaves mediationCallback null when onSuccess returns a callback of another
        // type, and then every display, click and close event is dropped.
        mediationCallback = mediationAdLoadCallback.onSuccess(this) as? MediationInterstitialCallback
    }

    override fun onAdDisplayed(ad: MaxAd) {
        mediationCallback?.onAdImpression()
        mediationCallback?.onAdRevenuePaid(ad.revenue, ad.adUnitId, "APPLOVIN")
    }

    override fun onAdHidden(ad: MaxAd) {
        mediationCallback?.onAdClosed()
    }

    override fun onAdClicked(ad: MaxAd) {
        mediationCallback?.onAdClicked()
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        mediationAdLoadCallback.onFailure(AdError(error.code, error.message))
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        // A failed display is reported to the caller as a close, the same way onAdHidden reports a
        // dismissed ad.
        mediationCallback?.onAdClosed()
    }

    override val adType: AdType = AdType.INTERSTITIAL

    override fun destroy() {
        // destroy forwards onAdClosed and then releases the MaxInterstitialAd.
        mediationCallback?.onAdClosed()
        // The listener is cleared before destroy so no later AppLovin event reaches this object.
        interstitialAd?.setListener(null)
        interstitialAd?.destroy()
        interstitialAd = null
    }

    override var eCPM: Double? = null

    override val sdk: SDK = SDK.APPLOVIN

    override var adUnit: String? = null

    override val ttl: Long
        get() = mediationAdConfiguration.ttl
}
