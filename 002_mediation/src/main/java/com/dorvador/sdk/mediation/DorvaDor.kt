/*
 * Keeps one process-wide ad mediation manager, builds it on the first initializeSdk call and
 * forwards load, show, listener and price calls to it. Until that first call the manager is null,
 * so every forwarding method quietly does nothing. The remote configuration is created lazily on
 * first use and shared with the configuration provider and the manager. The custom-adapter flag is
 * read on each initializeSdk call, so it must be set before the call it should affect. One
 * lifecycle callback is registered on the Application, and it clears the manager whenever any
 * activity is destroyed.
 */
package com.dorvador.sdk.mediation

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

import androidx.annotation.Keep

import com.dorvador.sdk.mediation.analytics.AdIdentifierHelper
import com.dorvador.sdk.mediation.analytics.AnalyticsFactory
import com.dorvador.sdk.mediation.analytics.AnalyticsHelper
import com.dorvador.sdk.mediation.experiments.PreloadAdInitExperimentImpl

@Keep
object DorvaDor {
    /**
     * Assigned only inside the first initializeSdk call. getAdConfigurationProvider checks
     * isInitialized, so callers get null instead of an exception before that call.
     */
    private lateinit var adConfigurationProvider: AdConfigurationProvider

    /**
     * Created on first access, by initializeSdk or by either snapshot getter. The same instance
     * goes to both the configuration provider and the manager.
     */
    private val remoteConfiguration: RemoteConfiguration by lazy {
        RemoteConfigurationFactory.createRemoteConfigurationProvider(
            RemoteConfigurationType.S3BUCKET
        )
    }

    /**
     * Sent to the manager on every initializeSdk call. Setting it after initialization affects
     * only later initializeSdk calls.
     */
    private var fromCustomAdapter: Boolean = false

    private var dorvaDorMediationManager: DorvaDorMediationManager? = null

    private var activityLifecycleHandler: ActivityLifecycleHandler? = null

    fun initializeSdk(
        context: Context,
        listener: InitializationListener? = null,
    ) {
        // Repeated calls reuse the existing manager, analytics and preference store. Only the
        // context from the first call is used to build them.
        if (dorvaDorMediationManager == null) {
            adConfigurationProvider = AdConfigurationProviderImpl(remoteConfiguration = remoteConfiguration)
            val analyticsEngine = AnalyticsFactory.create(context, adConfigurationProvider)
            val analyticsHelper = AnalyticsHelper(context, AdIdentifierHelper(context))
            val preloadAdInitExperiment = PreloadAdInitExperimentImpl(context)
            dorvaDorMediationManager = DorvaDorMediationManager(
                remoteConfiguration = remoteConfiguration,
                adConfigurationProvider = adConfigurationProvider,
                analyticsHelper = analyticsHelper,
                analyticsEngine = analyticsEngine,
                preloadAdInitExperiment = preloadAdInitExperiment,
                preferenceStore = PreferenceStoreImpl(context),
            )
        }
        // Only one handler is ever registered, on the first call that has an Application.
        // Nothing is registered if the application context is not an Application.
        val application = context.applicationContext as? Application
        if (activityLifecycleHandler == null && application != null) {
            val handler = ActivityLifecycleHandler()
            activityLifecycleHandler = handler
            application.registerActivityLifecycleCallbacks(handler)
        }
        // Runs on every call, including repeats, so each call's listener reaches the manager. The
        // application context is passed, not the caller's context.
        dorvaDorMediationManager?.initializeSdk(context.applicationContext, listener, fromCustomAdapter)
    }

    fun setFromCustomAdapter() {
        fromCustomAdapter = true
    }

    @Deprecated(
        message = "This call has been depreciated. Checkout new Implementation from https://docs.dorvador.tech/",
        level = DeprecationLevel.WARNING
    )
    fun showAdIfAvailable(
        activity: Activity,
        configuration: AdRequestConfiguration,
        listener: AppOpenAdEventsListener
    ) {
        dorvaDorMediationManager?.showAdIfAvailable(activity, configuration, listener)
    }

    @Deprecated(
        message = "This call has been depreciated. Checkout new Implementation from https://docs.dorvador.tech/",
        level = DeprecationLevel.WARNING
    )
    fun loadAppOpenAd(
        activity: Activity,
        configuration: AdRequestConfiguration,
        listener: AppOpenAdEventsListener
    ) {
        dorvaDorMediationManager?.loadAppOpenAd(activity, configuration, listener)
    }

    internal fun getAdConfigurationProvider(): AdConfigurationProvider? {
        return if (::adConfigurationProvider.isInitialized) {
            adConfigurationProvider
        } else {
            null
        }
    }

    /**
     * DorvaDorAdLoader calls this before each load so the request's listener wrapper is registered
     * with the manager first.
     */
    internal fun setListeners(
        adRequest: AdRequestConfiguration,
        adsListenersWrapper: AdListenersWrapper,
    ) {
        dorvaDorMediationManager?.setListener(adRequest, adsListenersWrapper)
    }

    internal fun cacheAd(adRequest: AdRequestConfiguration, listener: AdsCacheEventListener) {
    }

    internal fun loadAd(
        adRequest: AdRequestConfiguration,
        listener: MediationAdListener,
    ) {
        dorvaDorMediationManager?.loadAd(adRequest, listener)
    }

    internal fun loadAdForCustomEvent(
        adRequest: AdRequestConfiguration,
        listener: MediationAdListener,
    ) {
        dorvaDorMediationManager?.loadAdForCustomEvent(adRequest, listener)
    }

    internal fun setCPM(
        yieldGroupBidPriceRange: String,
        adType: AdType,
        sdk: SDK,
        adUnitId: String,
    ) {
        dorvaDorMediationManager?.setCPM(yieldGroupBidPriceRange, adType, sdk, adUnitId)
    }

    /**
     * Calling either snapshot getter before initializeSdk still builds the remote configuration
     * through the lazy delegate.
     */
    fun getRemoteConfigSnapshot(): String {
        return remoteConfiguration.getString()
    }

    fun getAmazonRemoteConfigSnapshot(): String {
        return remoteConfiguration.getStringAmzpp()
    }

    class ActivityLifecycleHandler : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        /**
         * Any destroyed activity triggers clear on the shared manager, not only an activity that
         * loaded ads.
         */
        override fun onActivityDestroyed(activity: Activity) {
            dorvaDorMediationManager?.clear()
        }

    }
}
