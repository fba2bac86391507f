/*
 * Loads banner ads through a shared AdLoader and packages the usable ones as one carousel ad. The
 * listener keeps only ads whose type is BANNER and whose html is non-null, and wraps each one in
 * DorvaDorLoadedBannerAd. It then reports success with a DorvaDorCarouselBannerAd, or a no-fill
 * failure when none remain.
 */
package com.dorvador.sdk.mediation.dorvador

import androidx.annotation.Keep
import com.dorvador.internal.obfuscated.FailureNotifier
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationCarouselBannerAd

@Keep
internal class DorvaDorCarouselBannerAdLoader {

    /**
     * Created on the first load and reused after that; the same instance is also handed to each
     * loaded banner ad.
     */
    private val adLoader by lazy { AdLoader() }

    /**
     * Load multiple banner ads for carousel display using the existing AdLoader.
     */
    fun loadCarouselBannerAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationCarouselBannerAd, MediationCallback>
    ) {
        adLoader.loadAds(
            configuration,
            configuration.context,
            AdType.BANNER,
            object : AdsListener {
                override fun onAdsLoaded(ads: List<Ad>) {
                    // Convert each banner ad with HTML into an DorvaDorLoadedBannerAd
                    val bannerAds = ads
                        .asSequence()
                        .map { it.takeIf { ad -> ad.adType == AdType.BANNER } }
                        .mapNotNull { ad ->
                            val loadedBannerAd = ad?.takeIf { it.html != null }
                            loadedBannerAd?.let { DorvaDorLoadedBannerAd(configuration, it, adLoader) }
                        }.toList()

                    // Also reached when ads did load but were all filtered out, for example one
                    // non-banner ad and one banner with null html.
                    if (bannerAds.isEmpty()) {
                        FailureNotifier.notifyFailure(
                            3,
                            "No fill",
                            callback
                        )
                    } else {
                        val carouselAd =
                            DorvaDorCarouselBannerAd(configuration, bannerAds)
                        // The callback that onSuccess returns is stored on the carousel, and its
                        // setter passes it to every child banner.
                        carouselAd.mediationCallback = callback.onSuccess(carouselAd)
                    }
                }

                override fun onAdsFailedToLoad(adError: AdError) {
                    callback.onFailure(adError)
                }
            })
    }

}
