/*
 * Loads a Google Ad Manager app-open ad and exposes it to the mediation layer as a
 * MediationAppOpenAd of type APP_OPEN. loadAd passes this object as the load callback. onAdLoaded
 * records the ad and its unit id, wires revenue reporting and full-screen events, and only then
 * asks the load callback for the MediationAppOpenCallback that receives them. The ad is held in
 * appOpenAd until it is dismissed or fails to show, and a dismissal immediately starts a new load
 * through the same path.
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
import com.google.android.gms.ads.appopen.AppOpenAd

@Keep
class GamAppOpenAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>,
) : AppOpenAd.AppOpenAdLoadCallback(),
    MediationAppOpenAd {
    override val adType: AdType = AdType.APP_OPEN

    override val sdk: SDK = SDK.GAM

    override val ttl: Long = configuration.ttl

    override var eCPM: Double? = configuration.eCPM

    /**
     * Null until onAdLoaded copies the loaded ad's unit id.
     */
    override var adUnit: String? = null

    /**
     * Holds the ad between load and use; it is cleared on dismissal or show failure, so showAd
     * then reports "Ad is not loaded".
     */
    private var appOpenAd: AppOpenAd? = null

    /**
     * Assigned at the end of each onAdLoaded, so every reload replaces it with whatever
     * callback.onSuccess returns; a non-matching type leaves it null and events are dropped.
     */
    override var mediationCallback: MediationAppOpenCallback? = null

    fun loadAd() {
        AppOpenAd.load(
            configuration.context,
            configuration.adUnitId,
            buildAdRequest(configuration, configuration.adTargeting),
            this,
        )
    }

    override fun showAd(context: Context) {
        if (context is Activity) {
            val ad = appOpenAd
            if (ad == null) {
                // A missing ad and a non-Activity context both report error code 101 through the
                // mediation callback.
                mediationCallback?.onFailure(AdError(101, "Ad is not loaded"))
                return
            }
            ad.show(context)
            // onAdOpened is sent right after show is called, not from a library callback;
            // onAdShowedFullScreenContent is what reports the impression.
            mediationCallback?.onAdOpened()
        } else {
            mediationCallback?.onFailure(AdError(101, "Activity context is required"))
        }
    }

    override fun destroy() {}

    override fun onAdLoaded(ad: AppOpenAd) {
        super.onAdLoaded(ad)
        this.adUnit = ad.adUnitId
        appOpenAd = ad
        // Paid events report normalized revenue against the configured unit id with the label GAM,
        // then log an AD_ECPM event.
        ad.onPaidEventListener = OnPaidEventListener { adValue ->
            mediationCallback?.onPaidEvent(
                normalizeRevenue(value = adValue.valueMicros, sdk = sdk),
                configuration.adUnitId,
                "GAM",
            )

            AdLogger.log(
                reqId = configuration.reqId,
                event = EventType.AD_ECPM,
                adType = adType,
                placementId = configuration.placement.id,
                adUnit = configuration.adUnitId,
                sdk = sdk,
                mediationConfiguration = configuration,
                extras = buildMap<String, String> {
                    // Extras carry the raw micros as text, e.g. 2500 becomes "2500", plus the
                    // currency and precision.
                    this["valueMicros"] = adValue.valueMicros.toString()
                    this["currencyCode"] = adValue.currencyCode
                    this["precision"] = adValue.precisionType.toString()
                },
            )
        }

        ad.fullScreenContentCallback =
            object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Clearing the ad before reloading makes showAd report a failure until the
                    // next onAdLoaded arrives.
                    this@GamAppOpenAd.appOpenAd = null
                    mediationCallback?.onAdClosed()

                    // The reload reuses this object as the load callback, so success calls
                    // callback.onSuccess again and failure calls callback.onFailure.
                    loadAd()
                }

                override fun onAdClicked() {
                    mediationCallback?.onAdClicked()
                }

                override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
                    appOpenAd = null
                    mediationCallback?.onFailure(AdError(adError.code, adError.message))
                }

                override fun onAdShowedFullScreenContent() {
                    mediationCallback?.onAdImpression()
                }
            }

        // Set after the listeners are attached; any event arriving before this line finds a null
        // callback and is skipped.
        mediationCallback = callback.onSuccess(this) as? MediationAppOpenCallback
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        super.onAdFailedToLoad(error)
        // Load failures go to the load callback, including failures of reloads started after a
        // dismissal.
        callback.onFailure(AdError(error.code, error.message))
    }
}
