/*
 * Loads a Google Ad Manager native ad from a supplied ad response string, wraps it as a
 * GAMNativeAd and routes its click, impression and paid events to a MediationCallback. load builds
 * an AdLoader whose native-ad handler calls onNativeAdLoaded, which creates the view container and
 * mapper, stores the wrapper, installs the paid-event listener and then hands the wrapper to
 * onSuccess. Per-load state lives in two Ref holders captured by the listeners, so separate loads
 * never share it. The callback holder is filled only when the mapper invokes its lambda, and
 * events arriving earlier skip the callback.
 */
package com.dorvador.sdk.mediation.gam

import android.util.Log
import com.dorvador.internal.obfuscated.PrecisionResolver
import com.dorvador.sdk.mediation.AdLogger
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.EventType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.microsToEcpm
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import kotlin.jvm.internal.Ref

/**
 * Stateless singleton, so each call to load keeps its own holders and listeners.
 */
internal object GAMLoadedNativeAd {

    /**
     * Returns right after starting the request, and the outcome arrives later through onSuccess or
     * onFailure on the loader's callbacks.
     */
    fun load(
        configuration: MediationAdConfiguration,
        adResponse: String,
        onSuccess: (GAMNativeAd) -> Unit,
        onFailure: () -> Unit
    ) {
        // Shared holders, filled once the ad and its callback are available
        val nativeAd = Ref.ObjectRef<GAMNativeAd?>()
        // Stays null until the mapper passes a callback, and the safe calls below drop any click,
        // impression or eCPM report made before then.
        val mediationCallback = Ref.ObjectRef<MediationCallback?>()
        val adloader = AdLoader.Builder(configuration.context, configuration.adUnitId)
            .forNativeAd { appNativeAd ->
                onNativeAdLoaded(
                    configuration = configuration,
                    nativeAd = nativeAd,
                    onSuccess = onSuccess,
                    onFailure = onFailure,
                    mediationCallback = mediationCallback,
                    adManagerNativeAd = appNativeAd
                )
            }
            .withAdListener(
                object : AdListener() {
                    // Reports failure only through onFailure, with no retry, and logs the SDK's
                    // error message.
                    override fun onAdFailedToLoad(error: LoadAdError) {
                        Log.d(
                            "GAMCarouselNativeAd",
                            "Failed to load carousel slot: ${error.message}"
                        )
                        onFailure.invoke()
                    }


                    // Click and impression events reach the mediation layer through the shared
                    // holder, not through the mapper directly.
                    override fun onAdClicked() {
                        mediationCallback.element?.onAdClicked()
                    }

                    override fun onAdImpression() {
                        mediationCallback.element?.onAdImpression()
                    }
                }
            )
            .withNativeAdOptions(
                NativeAdOptions.Builder()
                    .setRequestCustomMuteThisAd(true)
                    .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                    .build()
            )
            .build()

        // setAdString asks the loader to render the given ad response instead of running a plain
        // ad-unit request.
        val adRequest = AdManagerAdRequest.Builder()
            .setAdString(adResponse)
            .build()

        adloader.loadAd(adRequest)
    }

    private fun onNativeAdLoaded(
        configuration: MediationAdConfiguration,
        nativeAd: Ref.ObjectRef<GAMNativeAd?>,
        onSuccess: (GAMNativeAd) -> Unit,
        onFailure: () -> Unit,
        mediationCallback: Ref.ObjectRef<MediationCallback?>,
        adManagerNativeAd: NativeAd
    ) {
        // The container gets its own MediaView so the mapper has a view for media assets.
        val adContainer = NativeAdView(configuration.context).apply {
            mediaView = MediaView(configuration.context)
        }

        // The only place the callback holder is assigned.
        val mappedNativeAd = GAMCarouselNativeMapper(adManagerNativeAd, adContainer) { callback ->
            mediationCallback.element = callback
        }.apply {
            // The mapper starts from the configured eCPM, while paid events later update the
            // wrapper's eCPM, not this field.
            ecpm = configuration.eCPM
        }

        nativeAd.element = GAMNativeAd(
            mappedNativeAd,
            configuration.ttl
        )

        // Registered after the wrapper is stored, so onPaidEvent finds nativeAd.element set.
        adManagerNativeAd.setOnPaidEventListener {
            onPaidEvent(
                nativeAd = nativeAd,
                mediationCallback = mediationCallback,
                configuration = configuration,
                adValue = it
            )
        }

        nativeAd.element?.let(onSuccess) ?: onFailure.invoke()
    }

    private fun onPaidEvent(
        nativeAd: Ref.ObjectRef<GAMNativeAd?>,
        mediationCallback: Ref.ObjectRef<MediationCallback?>,
        configuration: MediationAdConfiguration,
        adValue: AdValue
    ) {
        // Replaces the wrapper's eCPM with the paid value in micros, converted by microsToEcpm for
        // GAM.
        nativeAd.element?.eCPM = adValue.valueMicros.microsToEcpm(SDK.GAM)

        // Reads the value back from the wrapper and falls back to 0.0 when no wrapper is stored.
        mediationCallback.element?.reportEcpm(
            nativeAd.element?.eCPM ?: 0.0,
            configuration.adUnitId,
            "GAM",
            adValue.currencyCode,
            PrecisionResolver.resolve(adValue.currencyCode, "getCurrencyCode(...)", adValue)
        )

        // Logs the raw micros, currency and precision whether or not a callback was available to
        // receive the report.
        AdLogger.logEvent(
            requestId = configuration.reqId,
            eventType = EventType.AD_ECPM,
            adType = AdType.NATIVE,
            placement = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdk = SDK.GAM,
            configuration = configuration,
            params = mapOf(
                "valueMicros" to adValue.valueMicros.toString(),
                "currencyCode" to adValue.currencyCode,
                "precision" to adValue.precisionType.toString()
            )
        )

    }

}
