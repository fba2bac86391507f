/*
 * Adapts a Google Ad Manager banner to the mediation layer's banner interface. loadAd creates an
 * AdManagerAdView with sizes from getBannerAdSizes, makes this object its listener and starts the
 * request, so the view's callbacks drive everything after that. A successful load reports this
 * object through callback.onSuccess and keeps the returned MediationCallback, which later receives
 * paid, click and impression events. A failed load goes to callback.onFailure instead. The view is
 * exposed through view and released by destroy.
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
import com.dorvador.sdk.mediation.getBannerAdSizes
import com.dorvador.sdk.mediation.getRevenuePerImpression
import com.dorvador.sdk.mediation.util.log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.admanager.AdManagerAdView

@Keep
internal class GAMBannerAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationBannerAd,MediationCallback>,
) :
    AdListener(), MediationBannerAd {
    /**
     * Null until loadAd runs; view, adUnit and destroy all read it, so before loading they see
     * null or do nothing.
     */
    private var adView: AdManagerAdView? = null

    /**
     * Starts as the configured value; this class only reads it, for the log in onAdLoaded, and
     * never updates it from paid events.
     */
    override var eCPM: Double? = configuration.eCPM
    override var adUnit: String? = null
    /**
     * Set only from what callback.onSuccess returns, so it stays null until a load succeeds and
     * any event arriving earlier is dropped by the null-safe calls.
     */
    override var mediationCallback: MediationCallback? = null

    override val view: View?
        get() = adView
    override val adType: AdType
        get() = AdType.BANNER

    override val sdk: SDK
        get() = SDK.GAM

    override val ttl: Long
        get() = configuration.ttl

    fun loadAd() {
        AdLoader.Builder(configuration.context, configuration.adUnitId).apply {
            val getAdSizes = getBannerAdSizes(
                configuration.adaptiveAdWidth,
                configuration.adaptiveAdHeight,
                configuration
            )
            adView = AdManagerAdView(configuration.context).apply {
                adUnitId = configuration.adUnitId
                // The view can be given several sizes; the array from getBannerAdSizes is spread
                // into the varargs call.
                setAdSizes(*getAdSizes)
                // This listener is how onAdLoaded, onAdFailedToLoad, onAdClicked and
                // onAdImpression below get called.
                adListener = this@GAMBannerAd
            }
            this.withAdListener(this@GAMBannerAd)
            adView?.loadAd(configuration.getAdRequest(configuration.adTargeting))
        }
    }

    override fun onAdLoaded() {
        super.onAdLoaded()
        adUnit = adView?.adUnitId
        // Installed before onSuccess runs, but the lambda reads mediationCallback only when a paid
        // event fires, so it uses the value onSuccess returned.
        adView?.onPaidEventListener = OnPaidEventListener {
            mediationCallback?.onAdRevenuePaid(
                getRevenuePerImpression(it.valueMicros.toDouble(), SDK.GAM),
                configuration.adUnitId, "GAM"
            )
            val currency = it.currencyCode
            val ecpm = getRevenuePerImpression(it.valueMicros.toDouble(), SDK.GAM)
            Log.d("GAMBannerAd", "onAdImpression: $currency ${"%.6f".format(ecpm)} ${it.precisionType}")
            // The raw micros value, currency code and precision go into the event params as
            // strings; the converted value is only written to the debug log.
            val eventMap = mutableMapOf<String, String>()
            eventMap["valueMicros"] = "${it.valueMicros}"
            eventMap["currencyCode"] = currency
            eventMap["precision"] = "${it.precisionType}"
            log(eventMap.toString(), "ad impression for adunit ${configuration.adUnitId} where ecpm is")
            AdLogger.logEvent(
                configuration.reqId, EventType.AD_ECPM,
                adType,
                configuration.placement.id,
                configuration.adUnitId,
                sdk,
                configuration = configuration,
                params = eventMap
            )
        }
        // Keep the returned callback; it is the target for every event this class forwards.
        mediationCallback = callback.onSuccess(this)
        log("$eCPM","eCPM ")
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        super.onAdFailedToLoad(error)

        // Passes the SDK's code and message through unchanged; onSuccess is not called, so
        // mediationCallback stays null.
        callback.onFailure(AdError(error.code, error.message))
    }

    override fun destroy() {
        adView?.destroy()
    }


    override fun onAdClicked() {
        super.onAdClicked()
        mediationCallback?.onAdClicked()
    }

    override fun onAdImpression() {
        super.onAdImpression()
        mediationCallback?.onAdImpression()
    }
}
