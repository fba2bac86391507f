/*
 * Loads a Google Mobile Ads InterstitialAd and exposes it as a MediationInterstitialAd. loadAd
 * passes this object as the load callback, so the SDK calls onAdLoaded or onAdFailedToLoad on it.
 * A successful load keeps the ad, attaches a paid-event listener, stores the callback returned by
 * onSuccess, and installs a FullScreenContentCallback that forwards show, dismiss, impression and
 * click events. showAd must run only after a successful load, because the ad field is lateinit.
 */
package com.dorvador.sdk.mediation.admob

import android.app.Activity
import android.content.Context
import androidx.annotation.Keep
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
import com.dorvador.sdk.mediation.normalizeRevenue
import com.dorvador.sdk.mediation.gam.buildAdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

@Keep
class AdMobInterstitialAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
) : InterstitialAdLoadCallback(), MediationInterstitialAd {
    override val sdk = SDK.ADMOB
    override val adUnit: String?
        get() {
            return configuration.adUnitId
        }
    override val adType = AdType.INTERSTITIAL
    /**
     * Holds whatever onSuccess returned, if it is a MediationInterstitialCallback, and stays null
     * before a successful load.
     */
    override var mediationCallback: MediationInterstitialCallback? = null
    /**
     * Nothing is released here; the loaded ad is kept until this object is dropped.
     */
    override fun destroy() {}
    /**
     * Read once at construction, so later changes to configuration.ttl are not reflected.
     */
    override val ttl: Long = configuration.ttl
    override var eCPM: Double? = configuration.eCPM

    /**
     * Reading this field before onAdLoaded has assigned it throws
     * UninitializedPropertyAccessException, as it would in showAd.
     */
    private lateinit var interstitialAd: InterstitialAd

    fun loadAd() {
        // The same targeting-based request builder as the banner is used, and this object receives
        // the load result.
        InterstitialAd.load(
            configuration.context,
            configuration.adUnitId,
            configuration.buildAdRequest(configuration.adTargeting),
            this,
        )
    }

    override fun onAdLoaded(ad: InterstitialAd) {
        super.onAdLoaded(ad)
        interstitialAd = ad
        // The mediation callback gets normalized revenue, and the logged map keeps the raw micros,
        // currency code and precision.
        interstitialAd.onPaidEventListener =
            OnPaidEventListener { adValue: AdValue ->
                mediationCallback?.onPaidEvent(
                    adValue.valueMicros.normalizeRevenue(sdk),
                    configuration.adUnitId,
                    sdk.name)
                AdLogger.log(
                    configuration.reqId,
                    EventType.AD_ECPM,
                    adType,
                    configuration.placement.id,
                    configuration.adUnitId,
                    sdk,
                    configuration,
                    buildMap<String, String> {
                        put("valueMicros", adValue.valueMicros.toString())
                        put("currencyCode", adValue.currencyCode)
                        put("precision", adValue.precisionType.toString())
                    }
                )
            }
        // This is a safe cast: if onSuccess returns a callback of another type, mediationCallback
        // becomes null and no full-screen events are forwarded.
        mediationCallback = callback.onSuccess(this) as? MediationInterstitialCallback
        // Each override below reads mediationCallback when its event fires, so it uses the value
        // assigned just above.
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

    /**
     * A failed load never sets interstitialAd, so showAd must not be called afterwards.
     */
    override fun onAdFailedToLoad(error: LoadAdError) {
        super.onAdFailedToLoad(error)
        callback.onFailure(AdError(error.code, error.message))
    }

    /**
     * The SDK needs an Activity to present the ad, and any other Context is rejected before show
     * is attempted.
     */
    override fun showAd(context: Context) {
        if (context is Activity) {
            interstitialAd.show(context)
        } else {
            // This rejection goes through the load callback's onFailure with code 101, even though
            // the load itself succeeded.
            callback.onFailure(AdError(101, "Activity context is required"))
        }
    }
}
