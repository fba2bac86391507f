/*
 * Loads and shows one Audience Network interstitial for a mediation request. loadAd creates the
 * InterstitialAd and starts the load with this object as the listener. onAdLoaded then hands this
 * object to the load callback and keeps the callback it returns. Clicks, impressions, opening and
 * dismissal are reported through that kept callback. showAd and destroy depend on loadAd having
 * run first.
 */
package com.dorvador.sdk.mediation.meta

import android.content.Context
import com.dorvador.internal.obfuscated.AdErrorReporter
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationInterstitialCallback
import com.dorvador.sdk.mediation.SDK
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

class MetaInterstitialAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val mediationAdLoadCallback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
) : MediationInterstitialAd, InterstitialAdListener {

    /**
     * Assigned only in loadAd, so calling showAd or destroy earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var interstitialAd: InterstitialAd

    fun loadAd() {
        interstitialAd = InterstitialAd(
            mediationAdConfiguration.context,
            mediationAdConfiguration.adUnitId
        )
        interstitialAd.loadAd(
            interstitialAd.buildLoadAdConfig()
                .withAdListener(this)
                .build()
        )
    }

    override fun showAd(context: Context) {
        // A false result from show goes to AdErrorReporter with code 2, together with the load
        // callback.
        if (!interstitialAd.show()) {
            AdErrorReporter.reportError(
                2,
                "Failed to show interstitial ad",
                mediationAdLoadCallback
            )
        }
    }

    override val adType: AdType get() = AdType.INTERSTITIAL

    override val sdk: SDK get() = SDK.META

    override val ttl: Long get() = mediationAdConfiguration.ttl

    override fun onError(ad: Ad?, adError: AdError?) {
        // A null SDK error maps to code 5 with a null message.
        val errorCode: Int = adError?.errorCode ?: 5
        val errorMessage: String? = adError?.errorMessage
        mediationAdLoadCallback.onFailure(
            com.dorvador.sdk.mediation.AdError(
                errorCode,
                errorMessage
            )
        )
    }

    override fun onAdLoaded(ad: Ad?) {
        // The safe cast leaves mediationCallback null when onSuccess returns anything other than a
        // MediationInterstitialCallback. Every later event is then dropped.
        mediationCallback = mediationAdLoadCallback.onSuccess(this) as? MediationInterstitialCallback
    }

    override fun onAdClicked(ad: Ad?) {
        mediationCallback?.onAdClicked()
    }

    override fun onLoggingImpression(ad: Ad?) {
        mediationCallback?.onAdImpression()
    }

    override fun onInterstitialDisplayed(ad: Ad?) {
        mediationCallback?.onAdOpened()
    }

    override fun onInterstitialDismissed(ad: Ad?) {
        mediationCallback?.onAdClosed()
    }

    override fun destroy() {
        interstitialAd.destroy()
    }

    /**
     * Stays null until onAdLoaded, and each event forwarder reaches it through a null-safe call.
     */
    override var mediationCallback: MediationInterstitialCallback? = null
}
