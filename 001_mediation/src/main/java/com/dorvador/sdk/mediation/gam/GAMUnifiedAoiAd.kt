/*
 * Wraps a Google Ad Manager interstitial so the mediation layer can treat it as an app-open ad of
 * type UNIFIED_AOI. loadAd hands this object to AdManagerInterstitialAd.load as its load callback.
 * On success, onAdLoaded stores the ad, wires revenue reporting, asks the load callback for a
 * MediationAppOpenCallback and then forwards full-screen events to it. A load failure goes
 * straight to the load callback's onFailure. showAd may only run after onAdLoaded has stored the
 * ad.
 */
package com.dorvador.sdk.mediation.gam

import android.app.Activity
import android.content.Context

import androidx.annotation.Keep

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
import com.dorvador.sdk.mediation.normalizeRevenue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback

@Keep
class GAMUnifiedAoiAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>,
) : AdManagerInterstitialAdLoadCallback(),
    MediationAppOpenAd {

    /**
     * Never assigned by this class, so it stays null even after a load; the unit id used for
     * requests and logs comes from the configuration instead.
     */
    override val adUnit: String? = null

    override val adType: AdType = AdType.UNIFIED_AOI

    override val sdk: SDK = SDK.GAM

    /**
     * ttl and eCPM are read once from the configuration when the object is built; assigning eCPM
     * later changes only this property.
     */
    override val ttl: Long = mediationAdConfiguration.ttl

    override var eCPM: Double? = mediationAdConfiguration.eCPM

    /**
     * Stays null until onAdLoaded stores the result of callback.onSuccess; every forwarding call
     * uses a safe call, so events are dropped while it is null.
     */
    override var mediationCallback: MediationAppOpenCallback? = null

    /**
     * lateinit, so reading it before onAdLoaded has run, as showAd does, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var interstitialAd: AdManagerInterstitialAd

    fun loadAd() {
        // Passes this object as the load callback, so the result arrives through onAdLoaded or
        // onAdFailedToLoad below.
        AdManagerInterstitialAd.load(
            mediationAdConfiguration.context,
            mediationAdConfiguration.adUnitId,
            buildAdRequest(mediationAdConfiguration, mediationAdConfiguration.adTargeting),
            this,
        )
    }

    override fun onAdLoaded(ad: AdManagerInterstitialAd) {
        super.onAdLoaded(ad)

        interstitialAd = ad
        // Installed before onSuccess; each paid event forwards the normalized revenue with the
        // configured unit id and the fixed network label GAM, then logs an AD_ECPM event.
        interstitialAd.onPaidEventListener = OnPaidEventListener { adValue ->
            mediationCallback?.onPaidEvent(
                normalizeRevenue(value = adValue.valueMicros, sdk = sdk),
                mediationAdConfiguration.adUnitId,
                "GAM",
            )

            AdLogger.log(
                reqId = mediationAdConfiguration.reqId,
                event = EventType.AD_ECPM,
                adType = adType,
                placementId = mediationAdConfiguration.placement.id,
                adUnit = mediationAdConfiguration.adUnitId,
                sdk = sdk,
                mediationConfiguration = mediationAdConfiguration,
                extras = buildMap<String, String> {
                    // Raw micros are logged as text without normalizing, e.g. a valueMicros of
                    // 2500 is stored as "2500", next to the currency code and precision.
                    this["valueMicros"] = adValue.valueMicros.toString()
                    this["currencyCode"] = adValue.currencyCode
                    this["precision"] = adValue.precisionType.toString()
                },
            )
        }

        // The load callback's return value becomes the target for later events; the as? cast
        // yields null when it is of another type.
        mediationCallback = callback.onSuccess(this) as? MediationAppOpenCallback

        // Each full-screen event maps one-to-one onto the mediation callback, and a show failure
        // is converted into the mediation AdError by code and message.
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

            override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
                super.onAdFailedToShowFullScreenContent(adError)
                mediationCallback?.onFailure(AdError(adError.code, adError.message))
            }
        }
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        super.onAdFailedToLoad(error)
        // Load failures go to the load callback, since no mediation callback exists at this point.
        callback.onFailure(AdError(error.code, error.message))
    }

    override fun showAd(context: Context) {
        // Only an Activity can host the full-screen ad; any other context reports error code 101
        // through the load callback rather than the mediation callback.
        if (context is Activity) {
            interstitialAd.show(context)
        } else {
            callback.onFailure(AdError(101, "Activity context is required"))
        }
    }

    override fun destroy() {}
}
