/*
 * Adapts a Google Ad Manager interstitial to the mediation layer's interstitial interface, with
 * this object acting as its own load callback. loadAd builds the request from the configured
 * targeting and hands this object to AdManagerInterstitialAd.load, which then calls onAdLoaded or
 * onAdFailedToLoad. On success the ad is stored, a paid listener and a full-screen callback are
 * attached, and events are forwarded to the MediationInterstitialCallback returned by onSuccess.
 * showAd needs a prior successful load and an Activity.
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
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationInterstitialCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.getRevenuePerImpression
import com.dorvador.sdk.mediation.util.log
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback

@Keep
internal class GAMInterstitialAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationInterstitialAd,MediationCallback>,
) : AdManagerInterstitialAdLoadCallback(), MediationInterstitialAd {
    override val adType: AdType
        get() = AdType.INTERSTITIAL
    override val sdk: SDK
        get() = SDK.GAM

    override val ttl: Long
        get() = mediationAdConfiguration.ttl
    override var mediationCallback: MediationInterstitialCallback? = null
    override var eCPM: Double? = mediationAdConfiguration.eCPM
    override var adUnit: String? = null
    /**
     * lateinit and assigned only in onAdLoaded, so reading it before a successful load throws
     * UninitializedPropertyAccessException; showAd depends on that order.
     */
    private lateinit var interstitialAd: AdManagerInterstitialAd

    fun loadAd() {
        val adRequest =
            mediationAdConfiguration.getAdRequest(mediationAdConfiguration.adTargeting)
        AdManagerInterstitialAd.load(
            mediationAdConfiguration.context, mediationAdConfiguration.adUnitId, adRequest, this
        )
    }

    override fun onAdLoaded(ad: AdManagerInterstitialAd) {
        super.onAdLoaded(ad)
        adUnit = ad.adUnitId
        interstitialAd = ad
        // Each paid event reports revenue through mediationCallback, then logs an AD_ECPM event
        // whose params hold the raw micros, currency code and precision as strings.
        ad.onPaidEventListener = OnPaidEventListener {
            val currency = it.currencyCode
            mediationCallback?.onAdRevenuePaid(
                getRevenuePerImpression(it.valueMicros.toDouble(), SDK.GAM),
                mediationAdConfiguration.adUnitId, "GAM"
            )
            val eventMap = mutableMapOf<String, String>()
            eventMap["valueMicros"] = "${it.valueMicros}"
            eventMap["currencyCode"] = currency
            eventMap["precision"] = "${it.precisionType}"
            log(eventMap.toString(),"ad impression ecpm")

            AdLogger.logEvent(
                mediationAdConfiguration.reqId, EventType.AD_ECPM,
                adType,
                mediationAdConfiguration.placement.id,
                mediationAdConfiguration.adUnitId,
                sdk,
                configuration = mediationAdConfiguration,
                params = eventMap
            )
        }
        // The safe cast yields null if onSuccess returns a callback that is not a
        // MediationInterstitialCallback, and every forward below is then skipped without error.
        mediationCallback = callback.onSuccess(this) as? MediationInterstitialCallback

        // Attached after mediationCallback is set; each override reads the field when fired,
        // mapping shown content to onAdOpened and dismissal to onAdClosed.
        interstitialAd.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdImpression() {
                super.onAdImpression()
                mediationCallback?.onAdImpression()
            }

            override fun onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent()
                mediationCallback?.onAdOpened()
            }

            override fun onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent()
                mediationCallback?.onAdClosed()
            }

            override fun onAdClicked() {
                super.onAdClicked()
                mediationCallback?.onAdClicked()
            }
        }
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        super.onAdFailedToLoad(adError)
        // Reports the SDK's code and message; interstitialAd stays uninitialized, so showAd must
        // not follow this path.
        callback.onFailure(AdError(adError.code, adError.message))
    }

    override fun showAd(context: Context) {
        // The SDK's show call takes an Activity, so any other context is reported as error 101
        // through AdErrorReporter with the load callback, and nothing is shown.
        if (context is Activity) {
            interstitialAd.show(context)
        }else{
            AdErrorReporter.report(101,"Activity context is required",callback)
        }
    }

    override fun destroy() {
    }
}
