package com.dorvador.sdk.mediation.liftoff

import android.content.Context
import com.dorvador.sdk.mediation.Adapter
import com.dorvador.sdk.mediation.InitializationCompleteCallback
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationAppOpenAd
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationConfiguration
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.vungle.ads.InitializationListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError

/**
 * [Adapter] implementation used by the Dorvador mediation engine to
 * load Liftoff Monetization ads.
 */
class LiftoffAdapter : Adapter {

   /**
    * Set only in onSuccess below; loads issued before init succeeds pass null.
    */
   private var bidToken: String? = null
    /**
     * Initialize a partner SDK. Called by Dorvador SDK to prepare the partner SDK
     * to serve ads and report completion through [InitializationCompleteCallback]
     *
     * @param context context used to initialize the partner SDK.
     * @param configuration contains the partner configuration, including its ID.
     * @param callback must be executed to report completion of initialization.
     *
     */
    override fun initializeSdk(
        context: Context,
        configuration: MediationConfiguration,
        callback: InitializationCompleteCallback
    ) {
        // The same configuration id serves as the Vungle app ID and for building
        // LiftoffApiService.
        VungleAds.init(context,configuration.id,object : InitializationListener{
            override fun onSuccess() {
                // Success is reported before the token and API service are set, so a load started
                // synchronously from this callback still gets a null token.
                callback.onInitializationSucceeded()
                // Reports the wrapper framework with FRAMEWORK_VERSION to Vungle SDK.
                VungleAds.setIntegrationName(VungleAds.WrapperFramework.vunglehbs, FRAMEWORK_VERSION)
                // The token is read once per successful init and reused by every later load.
                bidToken = VungleAds.getBiddingToken(context)
                // Application context avoids holding onto the caller's context.
                LiftoffApiService.build(context.applicationContext, configuration.id)
            }

            override fun onError(vungleError: VungleError) {
                // On failure no token is fetched and no API service is built.
                callback.onInitializationFailed(vungleError.errorMessage)
            }

        })


    }

    /**
     * Loads a Liftoff banner ad.
     *
     * @param configuration contains the ad configuration.
     * @param callback must be executed to report success or failure of the loading operation through [MediationAdLoadCallback]
     */
    override fun loadBannerAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
    ) {
        // Each load creates a fresh ad object and hands it the token current at call time.
        LiftoffBannerAd(configuration,callback).loadAd(bidToken)
    }

    /**
     * Loads a Liftoff interstitial ad.
     *
     * @param configuration contains the ad configuration.
     * @param callback must be executed to report success or failure of the loading operation through [MediationAdLoadCallback]
     */
    override fun loadInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
    ) {
        LiftoffInterstitialAd(configuration,callback).loadAd(bidToken)
    }

    /**
     * Loads a Liftoff rewarded ad.
     *
     * @param configuration contains the ad configuration.
     * @param callback must be executed to report success or failure of the loading operation through [MediationAdLoadCallback]
     */
    override fun loadRewardedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        LiftoffRewardedAd(configuration,callback).loadAd(bidToken)
    }

    /**
     * Loads a Liftoff App Open ad.
     *
     * @param configuration contains the ad configuration.
     * @param callback must be executed to report success or failure of the loading operation through [MediationAdLoadCallback]
     */
    override fun loadAppOpenAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
    ) {
        LiftoffAppOpenAd(configuration,callback).loadAd(bidToken)
    }

    /**
     * Loads a Liftoff native ad.
     *
     * @param configuration contains the ad configuration.
     * @param callback must be executed to report success or failure of the loading operation through [MediationAdLoadCallback]
     */
    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) {
        LiftoffNativeAd(configuration,callback).loadAd(bidToken)
    }

    /**
     * Loads a Liftoff unified AOI ad.
     *
     * @param configuration contains the ad configuration.
     * @param callback must be executed to report success or failure of the loading operation through [MediationAdLoadCallback]
     */
    override fun loadUnifiedAoiAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
    ) {
        LiftoffUnifiedAoiAd(configuration,callback).loadAd(bidToken)
    }

    companion object{
        /**
         * Sent as the integration version on every successful init.
         */
        internal const val FRAMEWORK_VERSION = "54.0.0"
    }
}
