/*
 * Wraps a Google Ad Manager banner as a MediationBannerAd. loadAd creates an AdManagerAdView with
 * sizes from resolveAdSizes, makes this object its AdListener and starts the request, so the
 * result comes back through this class's own AdListener overrides. On success it hooks paid
 * events, hands itself to the load callback and keeps the MediationCallback that call returns;
 * later click, impression and revenue events go to that callback. Failures go to the load callback
 * instead. The loaded view is exposed through view and released by destroy.
 */
package com.dorvador.sdk.mediation.gam

import android.util.Log
import android.view.View
import androidx.annotation.Keep
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdLogger
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.EventType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.normalizeRevenue
import com.dorvador.sdk.mediation.resolveAdSizes
import com.dorvador.sdk.mediation.util.logMessage
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdView

@Keep
class GAMBannerAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
) : AdListener(), MediationBannerAd {
    /**
     * Null until loadAd runs, so before loading view returns null and destroy does nothing.
     */
    private var adView: AdManagerAdView? = null

    fun loadAd() {
        AdLoader.Builder(configuration.context, configuration.adUnitId).apply {
            val adSizes = resolveAdSizes(
                configuration.adaptiveAdWidth,
                configuration.adaptiveAdHeight,
                configuration
            )
            // The view issues the request itself, and its listener is this object, so onAdLoaded
            // and onAdFailedToLoad below receive the result.
            adView = AdManagerAdView(configuration.context)
                .apply {
                    adUnitId = configuration.adUnitId
                    setAdSizes(*adSizes)
                    setAdListener(this@GAMBannerAd)
                }
            withAdListener(this@GAMBannerAd)
            adView?.run { loadAd(configuration.buildAdRequest(configuration.adTargeting)) }
        }
    }


    /**
     * Read once from the configuration when the object is built; paid events report revenue
     * through the callback but never update this value.
     */
    override var eCPM: Double? = configuration.eCPM

    override val view: View?
        get() = adView
    override var mediationCallback: MediationCallback? = null

    override fun onAdLoaded() {
        super.onAdLoaded()
        adUnit = adView?.adUnitId
        // The listener reads mediationCallback when a paid event fires, not when it is registered,
        // so it sees the value assigned by onSuccess below. Revenue arrives in micros and is
        // converted by normalizeRevenue before forwarding; AdLogger gets the raw micros, currency
        // code and precision type as strings.
        adView?.setOnPaidEventListener {
            mediationCallback?.onPaidEvent(
                it.valueMicros.normalizeRevenue(SDK.GAM),
                configuration.adUnitId,
                "GAM"
            )
            Log.d(
                "GAMBannerAd",
                "onAdImpression: ${it.currencyCode} ${
                    String.format("%.6f", it.valueMicros.normalizeRevenue(SDK.GAM))
                } ${it.precisionType}"
            )
            AdLogger.log(
                configuration.reqId,
                EventType.AD_ECPM,
                adType,
                configuration.placement.id,
                configuration.adUnitId,
                sdk,
                configuration,
                mapOf(
                    "valueMicros" to it.valueMicros.toString(),
                    "currencyCode" to it.currencyCode,
                    "precision" to it.precisionType.toString()
                ).apply {
                    toString().logMessage("ad impression for adunit ${configuration.adUnitId} where ecpm is")
                }
            )
        }
        // The load callback's return value is the callback that all later events of this ad are
        // forwarded to.
        mediationCallback = callback.onSuccess(this)
        eCPM.toString().logMessage("eCPM ")
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        // GAM's error code and message are passed on unchanged.
        callback.onFailure(AdError(loadAdError.code, loadAdError.message))
    }

    override fun destroy() {
        adView?.destroy()
    }

    /**
     * Null-safe forwarding: if onSuccess has not yet supplied a callback, the click is not
     * reported anywhere.
     */
    override fun onAdClicked() {
        super.onAdClicked()
        mediationCallback?.onAdClicked()
    }

    override fun onAdImpression() {
        super.onAdImpression()
        mediationCallback?.onAdImpression()
    }

    override val adType: AdType
        get() = AdType.BANNER
    override val sdk: SDK
        get() = SDK.GAM
    override val ttl: Long
        get() = configuration.ttl
    override var adUnit: String? = null
}
