/*
 * Wraps a Google Mobile Ads Ad Manager interstitial so that the mediation layer can treat it as an
 * app-open ad of type UNIFIED_AOI. loadAd starts the request and passes this object as the load
 * callback. On success, onAdLoaded stores the ad, reports revenue and relays full-screen events to
 * the callback returned by callback.onSuccess. On failure, the error goes to the load callback.
 * showAd is valid only after onAdLoaded has run.
 */
package com.dorvador.sdk.mediation.gam

import android.app.Activity
import android.content.Context

import androidx.annotation.Keep

import com.dorvador.internal.obfuscated.AdErrorReporter
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdLogger
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.EventType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationAppOpenAd
import com.dorvador.sdk.mediation.MediationAppOpenCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.getRevenuePerImpression
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback

@Keep
class GAMUnifiedAoiAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>,
) : AdManagerInterstitialAdLoadCallback(), MediationAppOpenAd {

    override var mediationCallback: MediationAppOpenCallback? = null
    override val adType = AdType.UNIFIED_AOI
    override val sdk = SDK.GAM
    override val ttl: Long = mediationAdConfiguration.ttl
    override var eCPM: Double? = mediationAdConfiguration.eCPM

    /**
     * Set only in onAdLoaded, so calling showAd before a successful load throws
     * UninitializedPropertyAccessException.
     */
    lateinit var interstitialAd: AdManagerInterstitialAd

    fun loadAd() {
        val adRequest =
            mediationAdConfiguration.getAdRequest(mediationAdConfiguration.adTargeting)
        AdManagerInterstitialAd.load(
            mediationAdConfiguration.context,
            mediationAdConfiguration.adUnitId,
            adRequest,
            this
        )
    }

    override fun destroy() {

    }

    override fun onAdLoaded(ad: AdManagerInterstitialAd) {
        super.onAdLoaded(ad)
        interstitialAd = ad
        // The listener reads mediationCallback each time it fires, so it picks up the callback
        // assigned below even though it is registered first. The valueMicros value is converted to
        // a double for getRevenuePerImpression, while the raw micros, currency and precision are
        // logged as strings.
        interstitialAd.setOnPaidEventListener {
            mediationCallback?.onAdRevenuePaid(
                getRevenuePerImpression(it.valueMicros.toDouble(), SDK.GAM),
                mediationAdConfiguration.adUnitId,
                "GAM"
            )
            AdLogger.logEvent(
                mediationAdConfiguration.reqId,
                EventType.AD_ECPM,
                adType,
                mediationAdConfiguration.placement.id,
                mediationAdConfiguration.adUnitId,
                sdk,
                configuration = mediationAdConfiguration,
                params = mapOf(
                    "valueMicros" to it.valueMicros.toString(),
                    "currencyCode" to it.currencyCode,
                    "precision" to it.precisionType.toString(),
                )
            )
        }

        // The safe cast leaves mediationCallback null if onSuccess returns anything other than a
        // MediationAppOpenCallback, and every relayed event is then dropped without notice.
        mediationCallback = callback.onSuccess(this) as? MediationAppOpenCallback
        interstitialAd.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent()
                mediationCallback?.onAdClosed()
            }

            override fun onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent()
                mediationCallback?.onAdOpened()
            }

            override fun onAdImpression() {
                super.onAdImpression()
                mediationCallback?.onAdImpression()
            }

            override fun onAdClicked() {
                super.onAdClicked()
                mediationCallback?.onAdClicked()
            }

            override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
                super.onAdFailedToShowFullScreenContent(adError)
                // The SDK error code and message are carried over unchanged into the mediation
                // AdError.
                mediationCallback?.onFailure(AdError(adError.code, adError.message))
            }
        }
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        // Load failures go to the load callback, not to mediationCallback, which is still unset at
        // this point.
        callback.onFailure(AdError(loadAdError.code, loadAdError.message))
    }

    override fun showAd(context: Context) {
        // The SDK show call needs an Activity. Any other Context is reported as code 101 through
        // AdErrorReporter, together with the load callback.
        if (context is Activity) {
            interstitialAd.show(context)
        } else {
            AdErrorReporter.report(
                101,
                "Activity context is required",
                callback
            )
        }
    }
}
