/*
 * Loads one banner from a single ad response string and wraps the resulting AdManagerAdView. load
 * builds the view with the given sizes, attaches a listener, and requests the ad through
 * setAdString. On success it installs a paid-event listener and passes the banner to onSuccess. On
 * failure it destroys the view and calls onFailure. Clicks, impressions and paid revenue go to
 * whatever mediationCallback is set at the time; each paid event also overwrites eCPM and is
 * logged.
 */
package com.dorvador.sdk.mediation.gam

import android.util.Log
import android.view.View
import com.dorvador.sdk.mediation.AdLogger
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.EventType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.getRevenuePerImpression
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView

internal class GAMLoadedBannerAd(
    configuration: MediationAdConfiguration,
    private val adView: AdManagerAdView,
) : MediationBannerAd {
    override val view: View = adView
    override val adType = AdType.BANNER
    override val sdk = SDK.GAM
    override val ttl = configuration.ttl
    /**
     * Starts as the configuration's eCPM and is replaced by onPaidEvent's result, which may be
     * null.
     */
    override var eCPM: Double? = configuration.eCPM
    override val adUnit = configuration.adUnitId
    /**
     * Stays null until a caller sets it. Clicks, impressions and revenue that arrive before then
     * are dropped by the safe calls.
     */
    override var mediationCallback: MediationCallback? = null

    override fun destroy() {
        adView.destroy()
    }

    companion object {
        fun load(
            configuration: MediationAdConfiguration,
            sizes: Array<AdSize>,
            adResponse: String,
            onSuccess: (GAMLoadedBannerAd) -> Unit,
            onFailure: () -> Unit,
        ) {
            val adView = AdManagerAdView(configuration.context)
            adView.adUnitId = configuration.adUnitId
            adView.setAdSizes(*sizes)

            // The banner is created before the listener so that the listener's callbacks can reach
            // its mediationCallback and onPaidEvent.
            val bannerAd = GAMLoadedBannerAd(configuration, adView)

            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    // The paid listener is installed only after a successful load, so a failed
                    // view never reports revenue.
                    adView.onPaidEventListener = OnPaidEventListener { adValue ->
                        bannerAd.onPaidEvent(configuration, adValue)
                    }
                    onSuccess(bannerAd)
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    Log.d("GAMCarouselBannerAd", "Failed to load carousel slot: ${error.message}")
                    // The caller never receives a banner for a failed load, so the view is
                    // destroyed here.
                    adView.destroy()
                    onFailure()
                }

                override fun onAdClicked() {
                    bannerAd.mediationCallback?.onAdClicked()
                }

                override fun onAdImpression() {
                    bannerAd.mediationCallback?.onAdImpression()
                }
            }

            val gamRequest = AdManagerAdRequest.Builder()
                .setAdString(adResponse)
                .build()
            adView.loadAd(gamRequest)
        }
    }

    private fun onPaidEvent(
        configuration: MediationAdConfiguration,
        adValue: AdValue,
    ) {
        // The valueMicros are converted by getRevenuePerImpression for this sdk. A null result is
        // stored in eCPM as-is, but the revenue callback reports it as 0.0.
        val microsToEcpm = getRevenuePerImpression(adValue.valueMicros.toDouble(), sdk)
        eCPM = microsToEcpm

        mediationCallback?.onAdRevenuePaid(
            revenue = microsToEcpm ?: 0.0,
            adUnitId = configuration.adUnitId,
            network = "GAM",
        )

        // This is logged even when no mediationCallback is set. It records the raw micros, the
        // currency code and the precision type as strings.
        AdLogger.logEvent(
            requestId = configuration.reqId,
            eventType = EventType.AD_ECPM,
            adType = adType,
            placement = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdk = sdk,
            configuration = configuration,
            params = buildMap {
                put("valueMicros", "${adValue.valueMicros}")
                put("currencyCode", "${adValue.currencyCode}")
                put("precision", "${adValue.precisionType}")
            },
        )
    }
}
