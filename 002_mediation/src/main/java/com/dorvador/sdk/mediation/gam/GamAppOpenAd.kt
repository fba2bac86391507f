/*
 * Wraps a Google Mobile Ads AppOpenAd as a mediation app-open ad. loadAd starts a load with this
 * object as the callback. onAdLoaded stores the ad and its unit id and wires up revenue and
 * full-screen callbacks, and only then reports success and keeps the returned callback. After the
 * ad is dismissed, the reference is cleared and loadAd runs again, so each successful reload calls
 * callback.onSuccess once more. After a show failure, the reference is cleared and no reload is
 * started.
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
import com.dorvador.sdk.mediation.getRevenuePerImpression
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.appopen.AppOpenAd

@Keep
class GamAppOpenAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>,
) : AppOpenAd.AppOpenAdLoadCallback(), MediationAppOpenAd {

    override val adType = AdType.APP_OPEN
    override val sdk = SDK.GAM
    override val ttl: Long = configuration.ttl
    override var eCPM: Double? = configuration.eCPM
    /**
     * Filled from the loaded ad's own unit id, while revenue reports use configuration.adUnitId
     * instead.
     */
    override var adUnit: String? = null

    override var mediationCallback: MediationAppOpenCallback? = null
    /**
     * Null before the first load, and again after a dismissal or a show failure until the next
     * onAdLoaded.
     */
    private var appOpenAd: AppOpenAd? = null

    fun loadAd() {
        val adRequest = configuration.getAdRequest(configuration.adTargeting)
        AppOpenAd.load(configuration.context, configuration.adUnitId, adRequest, this)
    }

    override fun showAd(context: Context) {
        if (context !is Activity) {
            // A non-Activity context is reported through mediationCallback, so it is lost if that
            // callback is null.
            mediationCallback?.onFailure(AdError(101, "Activity context is required"))
            return
        }
        // Returns without any callback when no ad is held, for example while a reload after
        // dismissal is still pending.
        val ad = appOpenAd ?: return
        ad.show(context)
        // Fires immediately after show() is called, without waiting for the SDK to confirm that
        // the ad is on screen.
        mediationCallback?.onAdOpened()
    }

    override fun destroy() {

    }

    override fun onAdLoaded(ad: AppOpenAd) {
        super.onAdLoaded(ad)
        adUnit = ad.adUnitId
        appOpenAd = ad
        ad.onPaidEventListener = OnPaidEventListener {
            mediationCallback?.onAdRevenuePaid(
                getRevenuePerImpression(it.valueMicros.toDouble(), SDK.GAM),
                configuration.adUnitId,
                "GAM"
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
                    "precision" to it.precisionType.toString(),
                )
            )
        }
        appOpenAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                appOpenAd = null
                mediationCallback?.onAdClosed()
                // Starts the next load right away, and its onAdLoaded will replace appOpenAd,
                // adUnit and mediationCallback.
                loadAd()
            }

            override fun onAdShowedFullScreenContent() {
                // The SDK "showed" event is forwarded as an impression, because this class does
                // not override onAdImpression.
                mediationCallback?.onAdImpression()
            }

            override fun onAdClicked() {
                mediationCallback?.onAdClicked()
            }

            override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
                appOpenAd = null
                mediationCallback?.onFailure(AdError(adError.code, adError.message))
            }
        }
        // Assigned last, and the safe cast yields null if onSuccess returns a different callback
        // type.
        mediationCallback = callback.onSuccess(this) as? MediationAppOpenCallback
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        callback.onFailure(AdError(loadAdError.code, loadAdError.message))
    }
}
