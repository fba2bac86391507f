/*
 * Adapts a Google Mobile Ads banner to the mediation layer's banner contract. loadAd builds an
 * AdManagerAdView and registers this object as its listener, so the load result and click and
 * impression events come back through the overrides below. On success, a paid-event listener is
 * attached to report revenue and log an eCPM event. The load callback then returns the
 * MediationCallback that later events go to.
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
import com.dorvador.sdk.mediation.getBannerAdSizes
import com.dorvador.sdk.mediation.getRevenuePerImpression
import com.dorvador.sdk.mediation.gam.getAdRequest
import com.dorvador.sdk.mediation.util.log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.admanager.AdManagerAdView

@Keep
internal class AdMobBannerAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
) :
    AdListener(), MediationBannerAd {

    /**
     * Stays null until loadAd runs; view and destroy both read it, so before loading the view is
     * null and destroy does nothing.
     */
    private var adView: AdManagerAdView? = null
    override val sdk: SDK
        get() = SDK.ADMOB
    override val ttl: Long
        get() = configuration.ttl
    /**
     * Starts from the configured value; it is a var, so code holding this ad can replace it after
     * loading.
     */
    override var eCPM: Double? = configuration.eCPM
    override var mediationCallback: MediationCallback? = null

    fun loadAd() {

        val adLoader =
            AdLoader.Builder(configuration.context, configuration.adUnitId)

        // Returns an array of sizes, which is spread into the vararg setAdSizes on the view.
        val adSize = getBannerAdSizes(
            configuration.adaptiveAdWidth,
            configuration.adaptiveAdHeight,
            configuration
        )

        adView = AdManagerAdView(configuration.context).apply {
            adUnitId = configuration.adUnitId
            setAdSizes(*adSize)
            // Without this listener the view's load result would never reach onAdLoaded or
            // onAdFailedToLoad.
            adListener = this@AdMobBannerAd
        }

        adLoader.withAdListener(this)

        // The request carries the configuration's targeting; the outcome arrives asynchronously
        // via the listener overrides.
        adView?.loadAd(configuration.getAdRequest(configuration.adTargeting))
    }

    override val view: View?
        get() = adView

    override val adType: AdType
        get() = AdType.BANNER

    override fun onAdLoaded() {
        super.onAdLoaded()
        // Each paid event reports revenue converted from the raw micros value by
        // getRevenuePerImpression, then logs the raw micros, currency code and precision as
        // strings.
        adView?.onPaidEventListener = OnPaidEventListener {
            mediationCallback?.onAdRevenuePaid(
                getRevenuePerImpression(it.valueMicros.toDouble(), SDK.ADMOB),
                configuration.adUnitId, "ADMOB"
            )
            val additionalParams = mapOf(
                "valueMicros" to it.valueMicros.toString(),
                "currencyCode" to it.currencyCode,
                "precision" to it.precisionType.toString()
            ).toMap()
            log(
                additionalParams.toString(),
                "ad impression for adunit ${configuration.adUnitId} where ecpm is"
            )
            AdLogger.logEvent(
                configuration.reqId,
                EventType.AD_ECPM,
                adType,
                configuration.placement.id,
                configuration.adUnitId,
                sdk,
                configuration = configuration,
                params = additionalParams
            )
        }
        // The paid listener is installed before this assignment, so until onSuccess returns, paid,
        // click and impression events find a null callback and are dropped by the safe calls.
        mediationCallback = callback.onSuccess(this)
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        // Only the load callback hears about the failure; mediationCallback stays null.
        callback.onFailure(AdError(loadAdError.code, loadAdError.message))
    }

    override fun onAdClicked() {
        super.onAdClicked()
        mediationCallback?.onAdClicked()
    }

    override fun onAdImpression() {
        super.onAdImpression()
        mediationCallback?.onAdImpression()
    }

    override val adUnit: String?
        get() = this@AdMobBannerAd.configuration.adUnitId

    /**
     * Releases only the view; the callbacks are left as they are.
     */
    override fun destroy() {
        adView?.destroy()
    }
}
