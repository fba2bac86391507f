/*
 * Loads a GAM carousel banner in two stages: the S2S requests yield one ad-response string per
 * filled slot, then each string is loaded into a banner and CarouselLoadCollector gathers the
 * results. The carousel is built only from the banners that loaded; if none load, failure code 3
 * is reported, and failures in the S2S stage reach the callback with an "S2S: " message prefix.
 * Without S2S enabled the load fails at once with code 5.
 */
package com.dorvador.sdk.mediation.gam

import androidx.annotation.Keep
import com.dorvador.internal.obfuscated.AdFailureReporter
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationCarouselBannerAd
import com.dorvador.sdk.mediation.buildAdSizes
import com.google.android.gms.ads.AdFormat

@Keep
class GAMCarouselBannerAdLoader {
    fun loadCarouselBannerAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationCarouselBannerAd, MediationCallback>
    ) {
        if (!configuration.enableGamS2S) {
            AdFailureReporter.report(
                5,
                "GAM carousel banner requires S2S",
                callback
            )
            return
        }

        // The same sizes are used for the S2S request and for every banner load.
        val adSizes = buildAdSizes(configuration.adaptiveAdWidth, configuration.adaptiveAdHeight, configuration)

        // The value returned by callback.onSuccess becomes the carousel's mediation callback, and
        // the carousel's setter passes it on to every banner.
        loadCarouselAds(
            configuration = configuration,
            format = AdFormat.BANNER,
            sizes = adSizes,
            onSuccess = { s2sAdResponses ->
                val collector = CarouselLoadCollector<GAMLoadedBannerAd>(
                    expectedCount = s2sAdResponses.size,
                    onSuccess = { ads ->
                        GAMCarouselBannerAd(configuration, ads)
                            .also { it.mediationCallback = callback.onSuccess(it) }
                    },
                    onFailure = {
                        AdFailureReporter.report(3, "No fill", callback)
                    }
                )
                s2sAdResponses.forEach { s2sAdResponse ->
                    GAMLoadedBannerAd.load(
                        configuration = configuration,
                        adSize = adSizes,
                        s2sAdResponse = s2sAdResponse,
                        onSuccess = collector::recordSuccess,
                        onFailure = collector::recordFailure
                    )
                }
            },
            onFailure = { errorCode, errorMessage ->
                callback.onFailure(AdError(errorCode, "S2S: $errorMessage"))
            }
        )
    }
}
