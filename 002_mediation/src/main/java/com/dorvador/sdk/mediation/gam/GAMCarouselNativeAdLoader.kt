/*
 * Loads a GAM carousel native ad, but only when configuration.enableGamS2S is set. loadCarouselAds
 * first fetches a list of ad response strings. A native ad is then loaded from each string, and
 * every result is reported to one collector. The collector either delivers a single carousel built
 * from the ads that loaded or reports "No fill". Fetch errors go straight to the callback as an
 * AdError whose message starts with "S2S: ".
 */
package com.dorvador.sdk.mediation.gam

import androidx.annotation.Keep
import com.dorvador.internal.obfuscated.AdFailureReporter
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationCarouselNativeAd
import com.google.android.gms.ads.AdFormat

@Keep
class GAMCarouselNativeAdLoader {
    fun loadCarouselNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationCarouselNativeAd, MediationCallback>,
    ) {
        // Reports code 5 and returns before any loading, so loadCarouselAds is never called in
        // this case.
        if (!configuration.enableGamS2S) {
            AdFailureReporter.reportFailure(
                errorCode = 5,
                errorMessage = "GAM carousel native requires S2S",
                callback = callback,
            )
            return
        }

        // Uses the NATIVE format with no size. The collector's total is the number of responses,
        // which matches the number of GAMLoadedNativeAd.load calls started for it. The
        // MediationCallback returned by callback.onSuccess is assigned to the carousel, which
        // passes it on to every child ad.
        loadCarouselAds(
            configuration = configuration,
            adFormat = AdFormat.NATIVE,
            size = null,
            onSuccess = { adResponses ->
                val collector = CarouselLoadCollector(
                    total = adResponses.size,
                    onAllSuccess = { loadedAds ->
                        val carouselAd = GAMCarouselNativeAd(
                            configuration = configuration,
                            ads = loadedAds,
                        )
                        carouselAd.mediationCallback = callback.onSuccess(carouselAd)
                    },
                    onAllFailed = {
                        AdFailureReporter.reportFailure(
                            errorCode = 3,
                            errorMessage = "No fill",
                            callback = callback,
                        )
                    },
                )
                adResponses.forEach { adResponse ->
                    GAMLoadedNativeAd.load(
                        configuration = configuration,
                        adResponse = adResponse,
                        onSuccess = { loadedAd ->
                            collector.recordSuccess(loadedAd)
                        },
                        onFailure = {
                            collector.recordFailure()
                        },
                    )
                }
            },
            onError = { errorCode, errorMessage ->
                callback.onFailure(AdError(errorCode, "S2S: $errorMessage"))
            },
        )
    }
}
