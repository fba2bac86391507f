/*
 * Loads native ads through a lazily created loader and bundles them into one carousel ad for the
 * load callback. Each returned NATIVE ad is wrapped with the configuration's ttl and its resolved
 * ad unit. An empty result is reported as no fill, and load errors pass straight to the callback.
 */
package com.dorvador.sdk.mediation.dorvador

import androidx.annotation.Keep

import com.dorvador.internal.obfuscated.FailureNotifier
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationCarouselNativeAd

@Keep
class DorvaDorCarouselNativeAdLoader {

    /**
     * Created on the first load and then reused, and the same instance is also handed to each
     * mapper.
     */
    private val adLoader: AdLoader by lazy { AdLoader() }

    fun loadCarouselNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationCarouselNativeAd, MediationCallback>
    ) {
        with(adLoader) {
            loadAds(
                configuration = configuration,
                context = configuration.context,
                adType = AdType.NATIVE,
                listener = object : AdsListener {
                    override fun onAdsLoaded(ads: List<Ad>) {
                        // Ads of any other type are dropped, so a response with no NATIVE ads ends
                        // in the no-fill path below.
                        val nativeAds = ads
                            .filter { it.adType == AdType.NATIVE }
                            .map { ad ->
                                DorvaDorNativeAd(
                                    nativeAd = DorvaDorLoadedNativeMapper(configuration, ad, adLoader),
                                    ttl = configuration.ttl,
                                    adUnit = ad.resolveAdUnitId(configuration)
                                )
                            }

                        if (nativeAds.isEmpty()) {
                            FailureNotifier.notifyFailure(3, "No fill", callback)
                            return
                        }

                        val carouselAd = DorvaDorCarouselNativeAd(
                            configuration = configuration,
                            ads = nativeAds
                        )

                        // The carousel's setter hands the returned callback to every child ad, so
                        // events from any item reach the mediator.
                        carouselAd.mediationCallback = callback.onSuccess(carouselAd)
                    }

                    override fun onAdsFailedToLoad(adError: AdError) {
                        callback.onFailure(adError)
                    }
                }
            )
        }
    }
}
