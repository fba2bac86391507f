/*
 * Loads a Google Ad Manager interstitial and adapts it to MediationInterstitialAd. loadAd passes
 * this object as the load callback, so AdManagerInterstitialAd.load reports back through
 * onAdLoaded or onAdFailedToLoad. On success the loaded ad is stored, its paid-event and
 * full-screen callbacks are wired to mediationCallback, and this adapter is handed to the load
 * callback. showAd depends on a finished successful load and needs an Activity to display the ad.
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
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationInterstitialCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.normalizeRevenue
import com.dorvador.sdk.mediation.util.logMessage
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback

@Keep
class GAMInterstitialAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
) : AdManagerInterstitialAdLoadCallback(), MediationInterstitialAd {
    /**
     * Assigned only in onAdLoaded, so calling showAd before a successful load throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var interstitialAd: AdManagerInterstitialAd

    fun loadAd() {
        val adRequest = buildAdRequest(
            mediationAdConfiguration,
            mediationAdConfiguration.adTargeting
        )

        AdManagerInterstitialAd.load(
            mediationAdConfiguration.context,
            mediationAdConfiguration.adUnitId,
            adRequest,
            this
        )
    }

    override var mediationCallback: MediationInterstitialCallback? = null

    override fun onAdLoaded(ad: AdManagerInterstitialAd) {
        super.onAdLoaded(ad)
        adUnit = ad.adUnitId
        interstitialAd = ad
        // Revenue arrives in micros; normalizeRevenue converts it before it reaches
        // mediationCallback, while AdLogger records the raw micros, currency code and precision
        // type as strings. The callback is read when the event fires, so it picks up the value
        // assigned just below.
        interstitialAd.onPaidEventListener = OnPaidEventListener {
            mediationCallback?.onPaidEvent(
                it.valueMicros.normalizeRevenue(SDK.GAM),
                mediationAdConfiguration.adUnitId,
                "GAM"
            )
            AdLogger.log(
                mediationAdConfiguration.reqId,
                EventType.AD_ECPM,
                adType,
                mediationAdConfiguration.placement.id,
                mediationAdConfiguration.adUnitId,
                sdk,
                mediationAdConfiguration,
                mapOf(
                    "valueMicros" to it.valueMicros.toString(),
                    "currencyCode" to it.currencyCode,
                    "precision" to it.precisionType.toString()
                ).apply {
                    toString().logMessage("ad impression ecpm")
                }
            )
        }
        // Safe cast: if onSuccess returns a MediationCallback that is not a
        // MediationInterstitialCallback, mediationCallback stays null and every event forwarded
        // through it below is silently skipped.
        mediationCallback = callback.onSuccess(this) as? MediationInterstitialCallback
        // Installed after mediationCallback is assigned; each full-screen event maps onto exactly
        // one of impression, opened, closed or clicked on that callback.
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
     * Taken from the configuration at construction; paid events do not change it.
     */
    override var eCPM: Double? = mediationAdConfiguration.eCPM

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        callback.onFailure(AdError(loadAdError.code, loadAdError.message))
    }

    /**
     * show needs an Activity; any other Context is reported as error 101 through the load
     * callback, not through mediationCallback, and nothing is shown.
     */
    override fun showAd(context: Context) {
        if (context is Activity) {
            interstitialAd.show(context)
        } else {
            callback.onFailure(AdError(101, "Activity context is required"))
        }
    }

    override fun destroy() {
    }

    override val adType: AdType
        get() = AdType.INTERSTITIAL
    override val sdk: SDK
        get() = SDK.GAM

    override val ttl: Long
        get() = mediationAdConfiguration.ttl

    override var adUnit: String? = null
}
