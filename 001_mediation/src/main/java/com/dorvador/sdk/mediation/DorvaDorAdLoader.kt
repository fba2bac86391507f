/*
 * Builds a loader that starts ad loads through DorvaDor with a required MediationAdListener and
 * optional per-format event listeners. The nested Builder collects the listeners, packing the
 * optional ones into one AdListenersWrapper. Each load first hands that wrapper to
 * DorvaDor.setListeners and then starts the load.
 */
package com.dorvador.sdk.mediation

import androidx.annotation.Keep

@Keep
class DorvaDorAdLoader private constructor(
    private val adsEventListener: MediationAdListener,
    private val adsListenersWrapper: AdListenersWrapper,
) {
    /**
     * Inside DorvaDor.run, the two-argument setListeners and loadAd calls resolve to DorvaDor, not
     * to this loader, so this is not recursion.
     */
    fun loadAd(adRequest: AdRequestConfiguration) {
        DorvaDor.run {
            setListeners(adRequest, adsListenersWrapper)
            loadAd(adRequest, adsEventListener)
        }
    }

    internal fun loadAdForCustomEvent(adRequest: AdRequestConfiguration) {
        DorvaDor.run {
            setListeners(adRequest, adsListenersWrapper)
            loadAdForCustomEvent(adRequest, adsEventListener)
        }
    }


    class Builder internal constructor(
        private var listener: MediationAdListener? = null
    ) {

        /**
         * Created with all five slots null; build always reads it, so a wrapper is passed even if
         * no event listener was set.
         */
        private val adsListenersWrapper: AdListenersWrapper by lazy {
            AdListenersWrapper(null, null, null, null, null)
        }

        fun withAdsListener(listener: MediationAdListener): Builder {
            this.listener = listener
            return this
        }

        /**
         * Each of these setters fills one wrapper slot, and calling one again replaces its earlier
         * listener.
         */
        fun withAdsEventsListener(listener: AdEventsListener): Builder {
            this.adsListenersWrapper.adsEventsListener = listener
            return this
        }

        fun withInterstitialAdEventsListener(listener: InterstitialAdEventsListener): Builder {
            this.adsListenersWrapper.interstitialAdEventsListener = listener
            return this
        }

        fun withRewardedAdEventsListener(listener: RewardedAdEventsListener): Builder {
            this.adsListenersWrapper.rewardedAdEventsListener = listener
            return this
        }

        fun withAppOpenAdEventsListener(listener: AppOpenAdEventsListener): Builder {
            this.adsListenersWrapper.appOpenAdEventsListener = listener
            return this
        }

        fun withVideoAdEventsListener(listener: VideoAdEventsListener): Builder {
            this.adsListenersWrapper.videoAdEventsListener = listener
            return this
        }

        /**
         * Throws IllegalArgumentException if withAdsListener was never called.
         */
        fun build(): DorvaDorAdLoader {
            return DorvaDorAdLoader(
                listener ?: throw IllegalArgumentException("Ads events listener should be set"),
                adsListenersWrapper
            )
        }
    }

    companion object {
        /**
         * The Builder constructor is internal, so code outside this module gets a builder only
         * here.
         */
        fun builder() = Builder()
    }
}
