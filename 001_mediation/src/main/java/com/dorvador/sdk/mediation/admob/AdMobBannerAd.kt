/*
 * Wraps a Google Mobile Ads AdManagerAdView banner so the mediation layer can use it as a
 * MediationBannerAd. loadAd builds the view with the resolved sizes, registers this object as its
 * listener and starts the request. The listener overrides below then drive the rest: a successful
 * load attaches a paid-event listener and stores the MediationCallback returned by the load
 * callback's onSuccess, while a failed load goes to onFailure. Until onSuccess has run,
 * mediationCallback is null, so click and impression events before then are dropped by the safe
 * calls.
 */
package com.dorvador.sdk.mediation.admob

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
import com.dorvador.sdk.mediation.gam.buildAdRequest
import com.dorvador.sdk.mediation.util.logMessage
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.admanager.AdManagerAdView

@Keep
class AdMobBannerAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
) : AdListener(), MediationBannerAd {
    /**
     * Stays null until loadAd runs, so view is also null before loading.
     */
    private var adView: AdManagerAdView? = null

    override val sdk = SDK.ADMOB
    override val adType = AdType.BANNER
    override var mediationCallback: MediationCallback? = null
    override val view: View? get() = adView
    override val ttl: Long get() = configuration.ttl
    /**
     * Starts from the configured eCPM but stays writable so callers can update it after
     * construction.
     */
    override var eCPM: Double? = configuration.eCPM

    override val adUnit: String?
        get() {
            return configuration.adUnitId
        }

    fun loadAd() {
        val adLoader = AdLoader.Builder(configuration.context, configuration.adUnitId)
        val adSizeArray: Array<AdSize> = resolveAdSizes(
            configuration.adaptiveAdWidth,
            configuration.adaptiveAdHeight, configuration
        )
        val adView = AdManagerAdView(configuration.context)
        adView.adUnitId = configuration.adUnitId
        // The spread operator passes every resolved size, and the server may fill with any one of
        // them.
        adView.setAdSizes(*adSizeArray)
        // Registering this object is what routes the view's load, click and impression events to
        // the overrides below.
        adView.adListener = this
        this.adView = adView
        adLoader.withAdListener(this)
        // The request carries the configuration's targeting, and the result arrives asynchronously
        // through onAdLoaded or onAdFailedToLoad.
        this.adView?.loadAd(configuration.buildAdRequest(configuration.adTargeting))
    }

    override fun onAdLoaded() {
        super.onAdLoaded()
        // The paid listener is attached only after a successful load. The mediation callback
        // receives revenue converted by normalizeRevenue, while the logged map keeps the raw
        // micros.
        adView?.onPaidEventListener =
            OnPaidEventListener { adValue: AdValue ->
                mediationCallback?.onPaidEvent(
                    adValue.valueMicros.normalizeRevenue(sdk),
                    configuration.adUnitId,
                    SDK.ADMOB.name)
                val eventData = buildMap<String, String> {
                    put("valueMicros", adValue.valueMicros.toString())
                    put("currencyCode", adValue.currencyCode)
                    put("precision", adValue.precisionType.toString())
                }
                eventData.toString().logMessage("ad impression for adunit ${configuration.adUnitId} where ecpm is")
                AdLogger.log(
                    configuration.reqId,
                    EventType.AD_ECPM,
                    adType,
                    configuration.placement.id,
                    configuration.adUnitId,
                    sdk,
                    configuration,
                    eventData
                )
            }
        // The click, impression and paid handlers all forward to the callback stored here.
        mediationCallback = callback.onSuccess(this)
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        super.onAdFailedToLoad(error)
        // The SDK's code and message are copied into the mediation AdError, and mediationCallback
        // remains null after a failure.
        callback.onFailure(AdError(error.code, error.message))
    }

    override fun onAdClicked() {
        super.onAdClicked()
        mediationCallback?.onAdClicked()
    }

    override fun onAdImpression() {
        super.onAdImpression()
        mediationCallback?.onAdImpression()
    }

    /**
     * Only the view is destroyed; the adView reference itself is kept.
     */
    override fun destroy() {
        adView?.destroy()
    }
}
