/*
 * Wraps DorvaDorAdapter so that SDK initialization and every load request go unchanged to one
 * delegate instance, while successful results are re-wrapped before they reach the caller. For
 * each wrapped format, an anonymous callback sits between the delegate and the caller's callback.
 * On success it wraps the delegate's ad in the matching Direct* type, hands that to the caller,
 * and returns whatever MediationCallback the caller returns. On failure it passes the error,
 * possibly null, straight through. The native custom format is the one load path that hands the
 * caller's callback to the delegate directly, so its ad reaches the caller unwrapped.
 */
package com.dorvador.sdk.mediation.dorvador

import androidx.annotation.Keep

/**
 * Kept through code shrinking so the class and its name survive in release builds. It adds no
 * loading logic of its own: every format goes to DorvaDorAdapter, and only the loaded ad object is
 * swapped for a Direct* wrapper.
 */
@Keep
class DorvaDorDirectAdapter : com.dorvador.sdk.mediation.Adapter {
    /**
     * One delegate is created per adapter instance and used by every method, so any state
     * DorvaDorAdapter keeps between initializeSdk and later loads lives here and is shared across
     * all formats.
     */
    private val delegate = DorvaDorAdapter()

    override fun initializeSdk(
        context: android.content.Context,
        configuration: com.dorvador.sdk.mediation.MediationConfiguration,
        callback: com.dorvador.sdk.mediation.InitializationCompleteCallback
    ) {
        // Initialization is not intercepted: the caller's callback receives the delegate's result
        // directly.
        delegate.initializeSdk(context, configuration, callback)
    }

    override fun loadBannerAd(
        configuration: com.dorvador.sdk.mediation.MediationAdConfiguration,
        callback: com.dorvador.sdk.mediation.MediationAdLoadCallback<com.dorvador.sdk.mediation.MediationBannerAd, com.dorvador.sdk.mediation.MediationCallback>
    ) {
        // The caller's callback is not given to the delegate; this adapter callback stands in for
        // it so the loaded banner can be wrapped first. The delegate decides when either method
        // runs.
        delegate.loadBannerAd(configuration, object : com.dorvador.sdk.mediation.MediationAdLoadCallback<com.dorvador.sdk.mediation.MediationBannerAd, com.dorvador.sdk.mediation.MediationCallback> {
            override fun onSuccess(ad: com.dorvador.sdk.mediation.MediationBannerAd): com.dorvador.sdk.mediation.MediationCallback? {
                // The caller's return value is handed back to the delegate unchanged, so the
                // delegate receives the same MediationCallback it would have received without the
                // wrapper, while the caller holds a DirectBannerAd instead of the raw banner.
                return callback.onSuccess(DirectBannerAd(ad))
            }
            // Failures carry no ad, so nothing is wrapped; a null error is forwarded as null.
            override fun onFailure(error: com.dorvador.sdk.mediation.AdError?) {
                callback.onFailure(error)
            }
        })
    }

    override fun loadInterstitialAd(
        configuration: com.dorvador.sdk.mediation.MediationAdConfiguration,
        callback: com.dorvador.sdk.mediation.MediationAdLoadCallback<com.dorvador.sdk.mediation.MediationInterstitialAd, com.dorvador.sdk.mediation.MediationCallback>
    ) {
        // Same pattern as the banner path: only the success value changes, here to
        // DirectInterstitialAd.
        delegate.loadInterstitialAd(configuration, object : com.dorvador.sdk.mediation.MediationAdLoadCallback<com.dorvador.sdk.mediation.MediationInterstitialAd, com.dorvador.sdk.mediation.MediationCallback> {
            override fun onSuccess(ad: com.dorvador.sdk.mediation.MediationInterstitialAd): com.dorvador.sdk.mediation.MediationCallback? {
                return callback.onSuccess(DirectInterstitialAd(ad))
            }
            override fun onFailure(error: com.dorvador.sdk.mediation.AdError?) {
                callback.onFailure(error)
            }
        })
    }

    override fun loadNativeAd(
        configuration: com.dorvador.sdk.mediation.MediationAdConfiguration,
        callback: com.dorvador.sdk.mediation.MediationAdLoadCallback<com.dorvador.sdk.mediation.MediationNativeAd, com.dorvador.sdk.mediation.MediationCallback>
    ) {
        // Native ads are wrapped in DirectNativeAd; the error path is a plain pass-through.
        delegate.loadNativeAd(configuration, object : com.dorvador.sdk.mediation.MediationAdLoadCallback<com.dorvador.sdk.mediation.MediationNativeAd, com.dorvador.sdk.mediation.MediationCallback> {
            override fun onSuccess(ad: com.dorvador.sdk.mediation.MediationNativeAd): com.dorvador.sdk.mediation.MediationCallback? {
                return callback.onSuccess(DirectNativeAd(ad))
            }
            override fun onFailure(error: com.dorvador.sdk.mediation.AdError?) {
                callback.onFailure(error)
            }
        })
    }

    override fun loadNativeRewardAd(
        configuration: com.dorvador.sdk.mediation.MediationAdConfiguration,
        callback: com.dorvador.sdk.mediation.MediationAdLoadCallback<com.dorvador.sdk.mediation.MediationNativeRewardAd, com.dorvador.sdk.mediation.MediationCallback>
    ) {
        // Native reward ads are wrapped in DirectNativeRewardAd; the rest of the contract matches
        // the other formats.
        delegate.loadNativeRewardAd(configuration, object : com.dorvador.sdk.mediation.MediationAdLoadCallback<com.dorvador.sdk.mediation.MediationNativeRewardAd, com.dorvador.sdk.mediation.MediationCallback> {
            override fun onSuccess(ad: com.dorvador.sdk.mediation.MediationNativeRewardAd): com.dorvador.sdk.mediation.MediationCallback? {
                return callback.onSuccess(DirectNativeRewardAd(ad))
            }
            override fun onFailure(error: com.dorvador.sdk.mediation.AdError?) {
                callback.onFailure(error)
            }
        })
    }

    override fun loadCarouselBannerAd(
        configuration: com.dorvador.sdk.mediation.MediationAdConfiguration,
        callback: com.dorvador.sdk.mediation.MediationAdLoadCallback<com.dorvador.sdk.mediation.MediationCarouselBannerAd, com.dorvador.sdk.mediation.MediationCallback>
    ) {
        // Carousel banners are wrapped in DirectCarouselBannerAd before the caller sees them.
        delegate.loadCarouselBannerAd(configuration, object : com.dorvador.sdk.mediation.MediationAdLoadCallback<com.dorvador.sdk.mediation.MediationCarouselBannerAd, com.dorvador.sdk.mediation.MediationCallback> {
            override fun onSuccess(ad: com.dorvador.sdk.mediation.MediationCarouselBannerAd): com.dorvador.sdk.mediation.MediationCallback? {
                return callback.onSuccess(DirectCarouselBannerAd(ad))
            }
            override fun onFailure(error: com.dorvador.sdk.mediation.AdError?) {
                callback.onFailure(error)
            }
        })
    }

    override fun loadCarouselNativeAd(
        configuration: com.dorvador.sdk.mediation.MediationAdConfiguration,
        callback: com.dorvador.sdk.mediation.MediationAdLoadCallback<com.dorvador.sdk.mediation.MediationCarouselNativeAd, com.dorvador.sdk.mediation.MediationCallback>
    ) {
        // Carousel native ads are wrapped in DirectCarouselNativeAd before the caller sees them.
        delegate.loadCarouselNativeAd(configuration, object : com.dorvador.sdk.mediation.MediationAdLoadCallback<com.dorvador.sdk.mediation.MediationCarouselNativeAd, com.dorvador.sdk.mediation.MediationCallback> {
            override fun onSuccess(ad: com.dorvador.sdk.mediation.MediationCarouselNativeAd): com.dorvador.sdk.mediation.MediationCallback? {
                return callback.onSuccess(DirectCarouselNativeAd(ad))
            }
            override fun onFailure(error: com.dorvador.sdk.mediation.AdError?) {
                callback.onFailure(error)
            }
        })
    }

    override fun loadRewardedAd(
        configuration: com.dorvador.sdk.mediation.MediationAdConfiguration,
        callback: com.dorvador.sdk.mediation.MediationAdLoadCallback<com.dorvador.sdk.mediation.MediationRewardedAd, com.dorvador.sdk.mediation.MediationCallback>
    ) {
        // Rewarded ads are wrapped in DirectRewardedAd; failures pass through untouched.
        delegate.loadRewardedAd(configuration, object : com.dorvador.sdk.mediation.MediationAdLoadCallback<com.dorvador.sdk.mediation.MediationRewardedAd, com.dorvador.sdk.mediation.MediationCallback> {
            override fun onSuccess(ad: com.dorvador.sdk.mediation.MediationRewardedAd): com.dorvador.sdk.mediation.MediationCallback? {
                return callback.onSuccess(DirectRewardedAd(ad))
            }
            override fun onFailure(error: com.dorvador.sdk.mediation.AdError?) {
                callback.onFailure(error)
            }
        })
    }

    override fun loadNativeCustomFormatAd(
        configuration: com.dorvador.sdk.mediation.MediationAdConfiguration,
        callback: com.dorvador.sdk.mediation.MediationAdLoadCallback<com.dorvador.sdk.mediation.MediationNativeCustomFormatAd, com.dorvador.sdk.mediation.MediationCallback>
    ) {
        // Unlike the other load methods, this one gives the caller's callback to the delegate as
        // is. A successful load therefore delivers the delegate's MediationNativeCustomFormatAd
        // without any Direct wrapper.
        delegate.loadNativeCustomFormatAd(configuration, callback)
    }

    override fun loadUnifiedAd(
        configuration: com.dorvador.sdk.mediation.MediationAdConfiguration,
        callback: com.dorvador.sdk.mediation.MediationAdLoadCallback<com.dorvador.sdk.mediation.MediationUnifiedAd, com.dorvador.sdk.mediation.MediationCallback>
    ) {
        // Unified ads are wrapped in DirectUnifiedAd before the caller sees them.
        delegate.loadUnifiedAd(configuration, object : com.dorvador.sdk.mediation.MediationAdLoadCallback<com.dorvador.sdk.mediation.MediationUnifiedAd, com.dorvador.sdk.mediation.MediationCallback> {
            override fun onSuccess(ad: com.dorvador.sdk.mediation.MediationUnifiedAd): com.dorvador.sdk.mediation.MediationCallback? {
                return callback.onSuccess(DirectUnifiedAd(ad))
            }
            override fun onFailure(error: com.dorvador.sdk.mediation.AdError?) {
                callback.onFailure(error)
            }
        })
    }
}
