/*
 * Adapts a Google Mobile Ads interstitial to the mediation layer's interstitial contract. loadAd
 * starts an asynchronous load with this object as the load callback. On success the loaded ad is
 * stored, a paid-event listener is attached, and the MediationCallback returned by the load
 * callback is kept. Full-screen events are then forwarded to that callback. showAd may run only
 * after a successful load and needs an Activity.
 */
package com.dorvador.sdk.mediation.admob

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
import com.dorvador.sdk.mediation.gam.getAdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

@Keep
internal class AdMobInterstitialAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
) : InterstitialAdLoadCallback(), MediationInterstitialAd {

    /**
     * Filled from the value that onSuccess returns in onAdLoaded; all forwarding below uses safe
     * calls, so events do nothing while it is null.
     */
    override var mediationCallback: MediationInterstitialCallback? = null

    override val adType = AdType.INTERSTITIAL
    override val sdk: SDK
        get() = SDK.ADMOB
    /**
     * Read once at construction, so later changes to the configuration's ttl are not seen.
     */
    override val ttl: Long = configuration.ttl
    override var eCPM: Double? = configuration.eCPM
    override val adUnit: String?
        get() = configuration.adUnitId

    /**
     * Assigned only in onAdLoaded; calling showAd before a successful load throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var interstitialAd: InterstitialAd

    fun loadAd() {
        val adManagerAdRequest =
            configuration.getAdRequest(configuration.adTargeting)

        // Passing this makes onAdLoaded or onAdFailedToLoad receive the result.
        InterstitialAd.load(
            configuration.context,
            configuration.adUnitId,
            adManagerAdRequest,
            this
        )
    }

    override fun onAdLoaded(ad: InterstitialAd) {
        super.onAdLoaded(ad)
        interstitialAd = ad

        // Revenue is converted from micros by getRevenuePerImpression and reported with the SDK
        // enum's name; the raw micros, currency and precision are logged as an AD_ECPM event.
        interstitialAd.onPaidEventListener = OnPaidEventListener {
            mediationCallback?.onAdRevenuePaid(
                getRevenuePerImpression(
                    it.valueMicros.toDouble(),
                    sdk
                ), configuration.adUnitId, sdk.name
            )
            AdLogger.logEvent(
                configuration.reqId,
                EventType.AD_ECPM,
                adType,
                configuration.placement.id,
                configuration.adUnitId,
                sdk,
                configuration = configuration,
                params = mapOf(
                    "valueMicros" to it.valueMicros.toString(),
                    "currencyCode" to it.currencyCode,
                    "precision" to it.precisionType.toString()
                ).toMap()
            )
        }

        // The safe cast means that if onSuccess returns a callback that is not a
        // MediationInterstitialCallback, the field becomes null and every later event is silently
        // dropped.
        mediationCallback = callback.onSuccess(this) as? MediationInterstitialCallback
        // Maps impression to onAdImpression, shown to onAdOpened, dismissed to onAdClosed and
        // click to onAdClicked. It is set after the callback is stored, so these events can reach
        // it.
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

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        callback.onFailure(AdError(loadAdError.code, loadAdError.message))
    }

    override fun showAd(context: Context) {
        // A non-Activity context is reported through AdErrorReporter with code 101 and the load
        // callback, and the ad is not shown.
        if (context is Activity) {
            interstitialAd.show(context)
        } else {
            AdErrorReporter.reportError(
                101,
                "Activity context is required",
                callback
            )
        }
    }

    /**
     * Nothing is released here; the loaded ad stays referenced by this object.
     */
    override fun destroy() {
    }
}
