/*
 * Builds a loader that holds one required MediationAdListener and a wrapper of optional per-format
 * listeners, and routes every load through the DorvaDor singleton. Each load first registers the
 * wrapper for that request and then asks for the ad. This order matches the wrapper to the request
 * before the load is started. If DorvaDor has not been initialized, both steps do nothing.
 */
package com.dorvador.sdk.mediation

import androidx.annotation.Keep

@Keep
class DorvaDorAdLoader private constructor(
    private val adsEventListener: MediationAdListener,
    private val adsListenersWrapper: AdListenersWrapper,
) {
    fun loadAd(adRequest: AdRequestConfiguration) {
        DorvaDor.setListeners(adRequest, adsListenersWrapper)
        DorvaDor.loadAd(adRequest, adsEventListener)
    }

    /**
     * This is the same two-step sequence as loadAd, but it goes to the manager's custom-event load
     * path.
     */
    internal fun loadAdForCustomEvent(adRequest: AdRequestConfiguration) {
        DorvaDor.setListeners(adRequest, adsListenersWrapper)
        DorvaDor.loadAdForCustomEvent(adRequest, adsEventListener)
    }

    /**
     * The builder creates its wrapper lazily and shares that one instance with every loader it
     * builds. Listeners added after build still reach those loaders.
     */
    class Builder(
        private var listener: MediationAdListener? = null,
    ) {
        fun withAdsListener(listener: MediationAdListener): Builder {
            this.listener = listener
            return this
        }

        fun withAdsEventsListener(listener: AdEventsListener): Builder {
            adsListenersWrapper.setAdsEventsListener(listener)
            return this
        }

        fun withInterstitialAdEventsListener(listener: InterstitialAdEventsListener): Builder {
            adsListenersWrapper.setInterstitialAdEventsListener(listener)
            return this
        }

        fun withRewardedAdEventsListener(listener: RewardedAdEventsListener): Builder {
            adsListenersWrapper.setRewardedAdEventsListener(listener)
            return this
        }

        fun withAppOpenAdEventsListener(listener: AppOpenAdEventsListener): Builder {
            adsListenersWrapper.setAppOpenAdEventsListener(listener)
            return this
        }

        fun withVideoAdEventsListener(listener: VideoAdEventsListener): Builder {
            adsListenersWrapper.setVideoAdEventsListener(listener)
            return this
        }

        private val adsListenersWrapper: AdListenersWrapper by lazy {
            AdListenersWrapper()
        }

        /**
         * Only the MediationAdListener is required, and all the with-listener calls for each ad
         * format are optional. Without that listener, build throws IllegalArgumentException.
         */
        fun build(): DorvaDorAdLoader {

            if (listener != null)
                return DorvaDorAdLoader(listener!!, adsListenersWrapper)
            else
                throw IllegalArgumentException("Ads events listener should be set")
        }
    }

    companion object {
        fun builder(): Builder {
            return Builder()
        }
    }
}
