/*
 * Acts as the process-wide entry point: it creates one DorvaDorMediationManager on the first
 * initializeSdk call and routes later load, listener and CPM calls to it. Until initializeSdk has
 * run, the manager is null and every call that goes through it does nothing. setFromCustomAdapter
 * must be called before initializeSdk to take effect, because initializeSdk reads the flag when it
 * starts. Loading runs as coroutines launched on the manager, and a handler registered on the
 * Application clears the manager's pending listener map whenever an activity is destroyed.
 */
package com.dorvador.sdk.mediation

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

import androidx.annotation.Keep

import com.dorvador.sdk.mediation.admob.AdMobAdapter
import com.dorvador.sdk.mediation.analytics.AdIdentifierHelper
import com.dorvador.sdk.mediation.analytics.AnalyticsEngine
import com.dorvador.sdk.mediation.analytics.AnalyticsHelper
import com.dorvador.sdk.mediation.analytics.AnalyticsRestAdapterImpl
import com.dorvador.sdk.mediation.analytics.AnalyticsRestManagerImpl
import com.dorvador.sdk.mediation.analytics.ULID
import com.dorvador.sdk.mediation.experiments.PreloadAdInitExperimentImpl
import com.dorvador.sdk.mediation.gam.GAMAdapter
import com.dorvador.sdk.mediation.util.sdkLog

import kotlinx.coroutines.launch

@Keep
object DorvaDor {
    /**
     * Created on first use, by either initializeSdk or getRemoteConfigSnapshot, and shared by the
     * configuration provider and the manager.
     */
    private val remoteConfiguration: RemoteConfiguration by lazy { S3RemoteConfiguration() }
    private var fromCustomAdapter = false

    private var dorvaDorMediationManager: DorvaDorMediationManager? = null

    private var activityLifecycleHandler: ActivityLifecycleHandler? = null

    /**
     * Assigned only when the manager is first built. getAdConfigurationProvider checks
     * isInitialized so that it returns null instead of throwing.
     */
    private lateinit var adConfigurationProvider: AdConfigurationProvider

    /**
     * Initializes mediation sdks with configuration of the
     * application from the remote configuration
     */
    fun initializeSdk(context: Context, initListener: InitializationListener? = null) {
        // The manager, along with its analytics, experiments and preference store, is built only
        // on the first call and uses that call's context. Later calls reuse it, and their context
        // is used only for the application-context steps below.
        val mDorvaDorMediationManager = dorvaDorMediationManager ?: run {
            adConfigurationProvider = AdConfigurationProviderImpl(remoteConfiguration = remoteConfiguration)
            // Makes sure the analytics REST adapter object is set up before the analytics engine
            AnalyticsRestAdapterImpl
            val analyticsEngine = AnalyticsEngine(context, AnalyticsRestManagerImpl(), adConfigurationProvider)
            val analyticsHelper = AnalyticsHelper(context, AdIdentifierHelper(context))
            val experiments = PreloadAdInitExperimentImpl(context)
            DorvaDorMediationManager(
                remoteConfiguration = remoteConfiguration,
                adConfigurationProvider = adConfigurationProvider,
                analyticsHelper = analyticsHelper,
                analyticsEngine = analyticsEngine,
                experiments = experiments,
                preferenceStore = PreferenceStoreImpl(context)
            ).also { dorvaDorMediationManager = it }
        }
        val app = context.applicationContext as? Application
        // No lifecycle handler is registered when the application context is not an Application.
        // Otherwise one handler is registered, once, for the life of the process.
        if (activityLifecycleHandler == null && app != null) {
            activityLifecycleHandler = ActivityLifecycleHandler().also { app.registerActivityLifecycleCallbacks(it) }
        }
        mDorvaDorMediationManager.let { dorvaDorMediationManager ->
            val appContext = context.applicationContext
            // The flag is read once here and passed into the coroutine, so a later
            // setFromCustomAdapter call does not change an initialization already started.
            val isFromCustomAdapter = fromCustomAdapter
            val eventId = ULID.generate()
            if (isFromCustomAdapter) {
                // This only ever turns enabled on; nothing here turns it off.
                dorvaDorMediationManager.enabled = true
            }
            // Runs on every call, pointing AdLogger at the manager's analytics objects.
            AdLogger.analyticsEngine = dorvaDorMediationManager.analyticsEngine
            AdLogger.analyticsHelper = dorvaDorMediationManager.analyticsHelper
            UrlOpener.initialize(appContext)

            // A completed cache job means initialization already finished, so the listener is
            // answered at once with every adapter in adapterMap marked true. Otherwise a new job
            // is launched and stored in cacheJob, running initializeSdkBlock with the ULID event
            // id generated for this call.
            if (dorvaDorMediationManager.cacheJob?.isCompleted == true) {
                sdkLog("CustomMediationEvent",   "SDK already initialized")
                initListener?.onInitializationComplete(dorvaDorMediationManager.adapterMap.value.map { entry ->
                    AdapterStatus(entry.key.name, true)
                })
            } else dorvaDorMediationManager.cacheJob = dorvaDorMediationManager.launch {

                initializeSdkBlock(dorvaDorMediationManager, appContext, eventId, isFromCustomAdapter, initListener)
            }
        }
    }

    /**
     * This method should be invoked to set SDK is from custom adapter
     */
    fun setFromCustomAdapter() {
        // Takes effect only if called before initializeSdk, and the flag is never reset.
        fromCustomAdapter = true
    }

    /**
     * Shows the loaded app open ad, if available
     *
     * @param activity App open ad will be shown in this
     * @param configuration
     * @param listener
     */
    @Deprecated(
            message = "This call has been depreciated. Checkout new Implementation from https://docs.mediation-sdk.example/",
            replaceWith = ReplaceWith(
                    expression = "",
            ),
            level = DeprecationLevel.WARNING
    )
    fun showAdIfAvailable(
            activity: Activity,
            configuration: AdRequestConfiguration,
            listener: AppOpenAdEventsListener
    ) {
        // Does nothing when the SDK is not initialized or appOpenAd is null.
        dorvaDorMediationManager?.apply {
            appOpenAd?.showAd(activity)
        }
    }

    /**
     * Loads app open ad using the request configuration
     * @param activity
     * @param configuration
     * @param listener
     */
    @Deprecated(
            message = "This call has been depreciated. Checkout new Implementation from https://docs.mediation-sdk.example/",
            replaceWith = ReplaceWith(
                    expression = "",
            ),
            level = DeprecationLevel.WARNING
    )
    fun loadAppOpenAd(
            activity: Activity,
            configuration: AdRequestConfiguration,
            listener: AppOpenAdEventsListener
    ) {
        dorvaDorMediationManager?.apply {

            // Builds a loader whose ads listener is tied to this manager and which forwards app
            // open events to the caller's listener.
            val adSrterAdLoader = DorvaDorAdLoader.builder()
                    .withAdsListener(appOpenAdsListener(dorvaDorMediationManager = this))
                    .withAppOpenAdEventsListener(listener)
                    .build()
            adSrterAdLoader.loadAd(configuration)
        }
    }

    /**
     * Registered once by initializeSdk. Only onActivityDestroyed does any work.
     */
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

        override fun onActivityDestroyed(activity: Activity) {
            dorvaDorMediationManager?.apply {
                // Clears the pending listeners of every request whenever any activity is
                // destroyed.
                pendingCacheMap.clear()
            }
        }
    }

    internal fun getAdConfigurationProvider(): AdConfigurationProvider? =
        if (::adConfigurationProvider.isInitialized) adConfigurationProvider else null

    internal fun setListeners(
        adRequest: AdRequestConfiguration,
        adsListenersWrapper: AdListenersWrapper
    ) {
        dorvaDorMediationManager?.apply {
            // Keyed by the configuration instance. Because AdRequestConfiguration has no equals
            // override, only the same object finds this entry again.
            pendingCacheMap[adRequest] = adsListenersWrapper
        }
    }

    internal fun cacheAd(adRequest: AdRequestConfiguration, listener: AdsCacheEventListener) {
    }



    internal fun loadAd(
        adRequest: AdRequestConfiguration,
        listener: MediationAdListener
    ) {
        dorvaDorMediationManager?.let {
            // Resets the stored preloadCallCount to 0 before each load.
            it.preferenceStore.putLong("preloadCallCount", 0)
            it.launch {
                loadAdBlock(
                    adRequest,
                    it,
                    listener,
                )
            }
        }

    }

    internal fun loadAdForCustomEvent(
        adRequest: AdRequestConfiguration,
        listener: MediationAdListener

    ) {
        dorvaDorMediationManager?.let {
            it.preferenceStore.putLong("preloadCallCount", 0)
            it.launch {
                loadAdForCustomEventBlock(
                    adRequest,
                    it,
                    listener
                )
            }
        }

    }

    /**
     * Parses the range and uses its lower end (range.start) as the CPM. Nothing changes when the
     * parse gives null, when the SDK is neither Google Ad Manager nor AdMob, or when the adapter
     * is not of the expected class.
     */
    internal fun setCPM(
        yieldGroupBidPriceRange: String,
        adType: AdType,
        sdk: SDK,
        adUnitId: String
    ) {
        dorvaDorMediationManager?.run {
            parseRange(yieldGroupBidPriceRange)?.let { range ->
                val cpm = range.start.toDouble()
                when (sdk) {
                    SDK.GOOGLE_AD_MANAGER ->
                        (adapterMap.value[sdk] as? GAMAdapter)?.setAdeCPM(cpm, adType, adUnitId)
                    SDK.ADMOB ->
                        (adapterMap.value[sdk] as? AdMobAdapter)?.setAdeCPM(cpm, adType, adUnitId)
                    else -> {}
                }
            }
        }

    }

    /**
     * Returns the value of getConfigUrl, creating the remote configuration first if nothing has
     * used it yet.
     */
    fun getRemoteConfigSnapshot(): String {
        return remoteConfiguration.getConfigUrl()
    }
}
