/*
 * Wraps an AdMob app-open ad as the mediation layer's app-open ad, and serves as its own AdMob
 * load callback. loadAd starts a request, and onAdLoaded stores the returned ad, attaches revenue
 * and full-screen listeners, then passes itself to the load callback and keeps the event callback
 * it gets back. After the ad is dismissed, the class reloads the same unit, and each successful
 * reload calls onSuccess on the same load callback again.
 */
package com.dorvador.sdk.mediation.admob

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
import com.dorvador.sdk.mediation.gam.getAdRequest

import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.appopen.AppOpenAd.AppOpenAdLoadCallback

@Keep
class AdMobAppOpenAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
) : AppOpenAdLoadCallback(),
    MediationAppOpenAd {
    override val adType: AdType = AdType.APP_OPEN
    override val sdk: SDK = SDK.ADMOB
    /**
     * ttl is fixed at construction. eCPM starts from the configuration but stays mutable so that
     * AdMobAdapter.setAdeCPM can overwrite it.
     */
    override val ttl: Long = configuration.ttl
    override var eCPM: Double? = configuration.eCPM
    private var appOpenAd: AppOpenAd? = null
    /**
     * Stays null until onAdLoaded receives it from callback.onSuccess. Until then, every event
     * sent through the safe calls is dropped.
     */
    override var mediationCallback: MediationAppOpenCallback? = null
    override val adUnit: String?
        get() = configuration.adUnitId

    fun loadAd() {
        val context = configuration.context
        val adUnitId = configuration.adUnitId
        // Passing this as the load callback sends the result to onAdLoaded or onAdFailedToLoad
        // below. The request is built from the configuration's targeting.
        AppOpenAd.load(
            context,
            adUnitId,
            configuration.getAdRequest(configuration.adTargeting),
            this
        )
    }

    override fun showAd(context: Context) {
        // A non-Activity context fails with code 101. If no ad is stored, nothing is shown and no
        // callback fires. onAdOpened fires as soon as show returns, while the impression comes
        // later from onAdShowedFullScreenContent.
        if (context is Activity) {
            appOpenAd?.let { ad ->
                ad.show(context)
                mediationCallback?.onAdOpened()
            }
        } else {
            mediationCallback?.onFailure(
                AdError(
                    101,
                    "Activity context is required",
                ),
            )
        }
    }

    override fun destroy() {

    }

    override fun onAdLoaded(ad: AppOpenAd) {
        super.onAdLoaded(ad)
        appOpenAd = ad
        // Each paid event reports the revenue converted from micros by getRevenuePerImpression. It
        // also logs the raw micros, currency code and precision as an AD_ECPM event.
        ad?.setOnPaidEventListener {
            mediationCallback?.onAdRevenuePaid(
                getRevenuePerImpression(it.valueMicros.toDouble(), SDK.ADMOB),
                configuration.adUnitId,
                "ADMOB"
            )
            AdLogger.logEvent(
                configuration.reqId,
                EventType.AD_ECPM,
                adType,
                configuration.placement.id,
                configuration.adUnitId,
                sdk,
                null,
                configuration,
                buildMap {
                    put("valueMicros", it.valueMicros.toString())
                    put("currencyCode", it.currencyCode)
                    put("precision", it.precisionType.toString())
                }
            )
        }
        // These listeners read mediationCallback only when an event fires, so they use the value
        // assigned at the end of onAdLoaded even though they are attached before it.
        appOpenAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Clearing the stored ad makes a repeated showAd do nothing until the reload below
                // delivers a new ad.
                appOpenAd = null
                mediationCallback?.onAdClosed()
                loadAd()
            }

            override fun onAdClicked() {
                mediationCallback?.onAdClicked()
            }

            override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
                // A failure to show clears the ad, but unlike dismissal it does not start a
                // reload.
                appOpenAd = null
                mediationCallback?.onFailure(
                    AdError(
                        adError.code,
                        adError.message
                    )
                )
            }

            override fun onAdShowedFullScreenContent() {
                mediationCallback?.onAdImpression()
            }
        }
        // If onSuccess returns anything other than a MediationAppOpenCallback, the safe cast
        // yields null and all later events for this ad are silently dropped.
        mediationCallback = callback.onSuccess(this) as? MediationAppOpenCallback
    }

    /**
     * A load failure goes to the original load callback rather than mediationCallback, keeping
     * AdMob's code and message.
     */
    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        callback.onFailure(
            AdError(
                loadAdError.code,
                loadAdError.message
            )
        )
    }
}
