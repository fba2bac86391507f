/*
 * Coordinates ad mediation: initializeSdk fetches the remote config, creates one adapter per
 * enabled partner and initializes them in parallel. The load, backfill and preload methods then
 * turn a placement's request configurations into per-adapter Deferred requests through
 * loadAdsAsync. Tiers are walked in ascending priority. Each tier runs either all at once or one
 * adapter at a time, as the placement's adRequestFlowExp variant decides, and each success a
 * caller awaits is put into AdsCache under the placement id. All coroutines run on the main
 * dispatcher under one SupervisorJob. adapterMap, the lazily read configuration and the
 * preference-backed preload counter are the state shared across calls.
 */
package com.dorvador.sdk.mediation

import android.app.Activity
import android.content.Context
import android.util.Log
import com.dorvador.sdk.mediation.admob.AdMobAdapter
import com.dorvador.sdk.mediation.analytics.AnalyticsEngine
import com.dorvador.sdk.mediation.analytics.AnalyticsHelper
import com.dorvador.sdk.mediation.analytics.AnalyticsRestAdapterImpl
import com.dorvador.sdk.mediation.analytics.ErrorConstants
import com.dorvador.sdk.mediation.analytics.ULID
import com.dorvador.sdk.mediation.experiments.AdRequestFlowExperiment
import com.dorvador.sdk.mediation.experiments.AdRequestStrategy
import com.dorvador.sdk.mediation.experiments.PreloadAdInitExperiment
import com.dorvador.sdk.mediation.experiments.PreloadAdInitExperimentImpl
import com.dorvador.sdk.mediation.gam.GAMAdapter
import com.dorvador.sdk.mediation.util.sdkDebugLog
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext

internal class DorvaDorMediationManager constructor(
    private val remoteConfiguration: RemoteConfiguration,
    private val adConfigurationProvider: AdConfigurationProvider,
    private val analyticsHelper: AnalyticsHelper,
    private val analyticsEngine: AnalyticsEngine,
    preloadAdInitExperiment: PreloadAdInitExperimentImpl,
    preferenceStore: PreferenceStoreImpl,
) : CoroutineScope {

    /**
     * Read by preloadAds and incrementAdUnitViewCount, which both act only when the config holds
     * the preloadAdOnInitExperiment entry.
     */
    val preloadAdInitExperiment: PreloadAdInitExperiment = preloadAdInitExperiment

    private val preferenceStore: PreferenceStore = preferenceStore

    /**
     * Parent of every coroutine launched from this scope; being a SupervisorJob, one failing child
     * does not cancel its siblings or the scope.
     */
    private val job: CompletableJob = SupervisorJob()

    /**
     * Filled only by initializeSdk, one adapter per enabled partner SDK. loadAdsAsync and setCPM
     * look adapters up here, so an SDK missing from the map gets no fresh ad request.
     */
    private val adapterMap: MutableMap<SDK, Adapter> by lazy {
        mutableMapOf<SDK, Adapter>()
    }

    /**
     * Read once: the first access keeps whatever the provider returns at that moment for the life
     * of this manager, so a read before the remote fetch fixes the earlier value.
     */
    val adConfiguration: AdConfiguration? by lazy {
        adConfigurationProvider.getAdConfiguration()
    }

    /**
     * Also read once; initializeSdk first reads it after fetchConfig, when it copies the targeting
     * values into targetingMap.
     */
    private val targetingConfiguration: TargetingConfig? by lazy {
        adConfigurationProvider.getTargetingConfiguration()
    }

    /**
     * Filled during initialization, keyed by each targeting value's key. A repeated key keeps its
     * first insertion position but takes the later value.
     */
    val targetingMap: LinkedHashMap<String, TargetingObject> = LinkedHashMap()

    /**
     * Turned on by the first initializeSdk call made with fromCustomAdapter and never reset here;
     * every MediationAdConfiguration carries it as fromCustomAdapter.
     */
    private var enabled: Boolean = false

    /**
     * The initialization job. ensureSdkIsInitialized joins it, and initializeSdk returns early
     * once it has completed.
     */
    private var cacheJob: Job? = null

    /**
     * Holds only the most recently launched preload. Each preloadAd call replaces it, so
     * ensurePreloadJobCompleted waits for that last one alone.
     */
    private var preloadJob: Job? = null

    val listenersMap: LinkedHashMap<AdRequestConfiguration, AdListenersWrapper> = LinkedHashMap()

    /**
     * Shown by showAdIfAvailable; while null, nothing is shown.
     */
    var appOpenAd: MediationAppOpenAd? = null

    val mutex: Mutex by lazy { Mutex() }

    private val cacheAdMutex: Mutex by lazy { Mutex() }

    /**
     * Main dispatcher, so every launch and async here starts on the main thread unless a call
     * switches context.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    /**
     * Example: "genre_1" passes and "1genre" fails on its first character. A 21-character key
     * fails on length, since one leading character plus at most 19 more allows 1 to 20.
     */
    val GAM_KEY_REGEX = "^[a-zA-Z_][a-zA-Z0-9_]{0,19}$".toRegex()
    val KEY_ERROR_MESSAGE =
        "Targeting Key Invalid , must start with letter/underscore, alphanumeric, 1-20 chars"

    /**
     * Example: "sci-fi 2.0" passes, "a,b" fails on the comma and an empty value fails, as 1 to 40
     * characters are required. \s admits any whitespace, not only spaces.
     */
    val GAM_VALUE_REGEX = "^[a-zA-Z0-9_\\-.\\s]{1,40}$".toRegex()
    val VALUE_ERROR_MESSAGE =
        "Targeting Value Invalid , must be alphanumeric, underscores, dashes, dots, spaces, 1-40 chars"

    /**
     * Counts calls in the preference store under preloadCallCount and preloads while the count is
     * below the experiment's maxPreloadCount. Example with maxPreloadCount 3: counts 0, 1 and 2
     * preload and step the count, while at 3 the call returns without preloading or counting. With
     * no limit set there is no cap. Without the experiment the count still steps but nothing is
     * preloaded. loadAd resets the count to 0.
     */
    suspend fun preloadAds(context: Context, configuration: AdConfiguration?) {
        val preloadCallCount = preferenceStore.getLong("preloadCallCount")
        val experiment = configuration?.config?.experiments?.firstOrNull { it.id == "preloadAdOnInitExperiment" }
        val maxPreloadCount = experiment?.maxPreloadCount
        // Stop preloading once the experiment's call limit is reached
        if (maxPreloadCount != null && preloadCallCount >= maxPreloadCount.toLong()) {
            return
        }
        if (experiment == null) {
            preferenceStore.putLong("preloadCallCount", preloadCallCount + 1L)
            return
        }
        // For each placement group only the first view's request configuration is preloaded, after
        // its context is replaced by the one given. A null or empty grouping preloads nothing but
        // still counts the call.
        preloadAdInitExperiment.getTopAdUnitIdsGroupedByPlacement(experiment)?.takeIf { it.isNotEmpty() }?.forEach { (_, views) ->
            val adUnitIds = ArrayList<String>()
            for (view in views) {
                adUnitIds.add(view.adUnitId)
            }
            views.firstOrNull()?.let { view ->
                val adRequestConfiguration = view.adRequestConfiguration
                adRequestConfiguration.context = context
                // preloadAd launches and returns at once, so the count below is written before
                // these preloads finish.
                preloadAd(adRequestConfiguration, null)
            }
        }
        preferenceStore.putLong("preloadCallCount", preloadCallCount + 1L)
    }

    /**
     * With no configuration or no matching placement, the listener (if any) gets onFailure, and an
     * unknown placement is dropped from the preload experiment.
     */
    fun preloadAd(adRequestConfiguration: AdRequestConfiguration, listener: AdsCacheEventListener?) {
        // Replaces any earlier preloadJob without cancelling it.
        preloadJob = launch {
            preloadAdCoroutine(this@DorvaDorMediationManager, adRequestConfiguration, listener)
        }
    }

    suspend fun fetchConfig(context: Context) {
        val status = remoteConfiguration.fetch(context)
        // When the fetch reports failure, nothing else runs and no INIT_CONFIG event is logged.
        if (!status) {
            return
        }
        // Reading the lazy adConfiguration here, right after a successful fetch, decides whether
        // the targeting config is also fetched.
        if (adConfiguration?.config?.customTargetingEnabled == true) {
            remoteConfiguration.fetchTargetingConfig(context)
        }
        // status can only be true at this point, so the event always carries "true".
        AdLogger.logEvent("", EventType.INIT_CONFIG, params = buildMap { put("status", status.toString()) })
    }

    /**
     * Returns at once when no init job exists or it has ended. Otherwise it suspends until
     * initializeSdk's job ends, normally or not.
     */
    suspend fun ensureSdkIsInitialized() {
        cacheJob?.takeIf { it.isActive }?.join()
    }

    /**
     * Same wait for the last preload only; earlier preload jobs are not tracked.
     */
    suspend fun ensurePreloadJobCompleted() {
        preloadJob?.takeIf { it.isActive }?.join()
    }

    /**
     * Requests every tier in priority order, waits for all adapters of a tier and caches each
     * success. isPreload limits adapters to the config's preloadEnabledAdapters when that list is
     * set. The listener hears success whenever the placement has any cached entry afterwards,
     * including one cached before this call.
     */
    suspend fun preloadAdForPlacement(
        configuration: AdRequestConfiguration,
        listener: AdsCacheEventListener?,
        placement: Placement,
    ) {
        // One request id is shared by every tier and adapter of this preload.
        val requestId = ULID.generate()
        for (requestConfiguration in placement.requestConfigurations.sortedBy { it.priority }) {
            val deferredList = loadAdsAsync(
                requestConfiguration.sdkAdapters,
                requestConfiguration.adType,
                requestConfiguration.priority,
                placement,
                requestId,
                configuration,
                isPreload = true,
            ).toMutableList()
            // Suspends until the whole tier finishes. A null result, returned when an ad for that
            // unit is already cached, counts as neither success nor failure.
            val results = deferredList.awaitAll()
            for (success in results.filterIsInstance<AdSuccess<*>>()) {
                AdsCache.put(placement.id, success.data as CacheEntry)
            }
        }
        if (AdsCache.exists(placement.id)) {
            listener?.onSuccess()
        } else if (listener != null) {
            listener.onFailure(AdError(7, "Caching onFailure()"))
        }
    }

    /**
     * Backfill after an impression runs only when enableBackfillAdRequestOnAdImpression is set.
     * With the flag off, loadAdsForPlacement backfills right after the load instead, and with no
     * configuration neither one does.
     */
    fun cacheAdAfterAdImpression(configuration: AdRequestConfiguration) {
        adConfiguration?.takeIf { it.config.enableBackfillAdRequestOnAdImpression }?.let {
            launch {
                cacheAd(configuration, null)
            }
        }
    }

    suspend fun loadAdsForPlacement(
        configuration: AdRequestConfiguration,
        listener: MediationAdListener,
        placement: Placement,
        requestId: String,
    ) {
        // The backfill below runs in this same coroutine, so this call returns only after the
        // backfill has finished too.
        if (getAdRequestStrategy(placement, configuration) == AdRequestStrategy.SEQUENTIAL) {
            loadAdsForPlacementSequential(configuration, listener, placement, requestId)
        } else {
            loadAdForPlacementParallel(configuration, listener, placement, requestId)
        }
        // Backfill right away unless backfill is deferred until the ad impression
        val value = adConfiguration
        if (value != null && !value.config.enableBackfillAdRequestOnAdImpression) {
            cacheAd(configuration, null)
        }
    }

    /**
     * First placement whose id matches; null when none does.
     */
    fun findPlacementById(config: AdConfiguration, placementId: String): Placement? {
        return config.config.placements.firstOrNull { it.id == placementId }
    }

    /**
     * Backfill entry point: logs the request, then caches through the same strategy choice as
     * loads. Failures are logged with errorLog 1 (no config) or 2 (unknown placement) and reported
     * only when a listener is given; without one the call returns silently.
     */
    suspend fun cacheAd(configuration: AdRequestConfiguration, listener: AdsCacheEventListener?) {
        val requestId = ULID.generate()
        AdLogger.logEvent(requestId, EventType.AD_REQUEST_BACKFILL, placement = configuration.placement)
        val value = adConfiguration
        if (value == null) {
            if (listener != null) {
                AdLogger.logEvent(
                    requestId,
                    EventType.AD_REQUEST_BACKFILL,
                    placement = configuration.placement,
                    params = buildMap { put("errorLog", "1") },
                )
                listener.onFailure(AdError(ErrorConstants.PARAM_CONFIG_NOT_FOUND, "Config not found"))
            }
            return
        }
        val placement = findPlacementById(value, configuration.placement)
        if (placement == null) {
            if (listener != null) {
                AdLogger.logEvent(
                    requestId,
                    EventType.AD_REQUEST_BACKFILL,
                    placement = configuration.placement,
                    params = buildMap { put("errorLog", "2") },
                )
                listener.onFailure(AdError(ErrorConstants.PARAM_PLACEMENT_NOT_FOUND, "Placement not found"))
            }
            return
        }
        cacheAdsForPlacement(configuration, listener, placement, requestId)
    }

    /**
     * PARALLEL unless the placement has an adRequestFlowExp experiment whose variant, as
     * AdRequestFlowExperiment picks it for this placement and context, equals some strategy's
     * value. An unrecognized variant also falls back to PARALLEL.
     */
    private suspend fun getAdRequestStrategy(
        placement: Placement,
        configuration: AdRequestConfiguration,
    ): AdRequestStrategy {
        val experiment = placement.experiments?.firstOrNull { it.id == "adRequestFlowExp" }
            ?: return AdRequestStrategy.PARALLEL
        val context = configuration.context
        val experimentId = experiment.id
        if (experimentId != "adRequestFlowExp") {
            throw UnsupportedOperationException()
        }
        val variant = AdRequestFlowExperiment(context).getExperiment(placement.id, experiment)
        return AdRequestStrategy.values().firstOrNull { it.value == variant } ?: AdRequestStrategy.PARALLEL
    }

    /**
     * Within a tier, adapters are awaited in the order loadAdsAsync returns them (ascending
     * adapter priority), each started only when awaited. The first success is cached and
     * delivered, and later tiers are skipped. Example: tier 1 has A and B, A fails and B fills. A
     * runs, then B; B's ad is delivered, and tier 2 never sends a request.
     */
    private suspend fun loadAdsForPlacementSequential(
        configuration: AdRequestConfiguration,
        listener: MediationAdListener,
        placement: Placement,
        requestId: String,
    ) {
        var adLoaded = false
        for (requestConfiguration in placement.requestConfigurations.sortedBy { it.priority }) {
            if (adLoaded) {
                continue
            }
            val deferredList = loadAdsAsync(
                requestConfiguration.sdkAdapters,
                requestConfiguration.adType,
                requestConfiguration.priority,
                placement,
                requestId,
                configuration,
                start = CoroutineStart.LAZY,
                strategy = AdRequestStrategy.SEQUENTIAL,
            ).toMutableList()
            // Lazily started requests are awaited one at a time until the first fill
            for (deferred in deferredList) {
                val result = deferred.await()
                if (result is AdSuccess<*>) {
                    AdsCache.put(placement.id, result.data as CacheEntry)
                    adLoaded = true
                    dispatchAdLoadedEventFromAdsCache(configuration, listener, placement, requestId)
                    break
                }
            }
            // Requests that were never awaited are cancelled here, so lazy ones never start;
            // finished ones are unaffected.
            deferredList.forEach { it.cancel() }
        }
        // errorLog 3 marks the no-fill case, logged after the listener has been told.
        if (!adLoaded) {
            listener.onFailure(AdError(ErrorConstants.PARAM_NO_FILL, "No fill"))
            AdLogger.logEvent(
                requestId,
                EventType.AD_RESPONSE,
                placement = configuration.placement,
                params = buildMap { put("errorLog", "3") },
            )
        }
    }

    /**
     * Runs on the main thread: the cached head of the placement goes to the listener's typed
     * callback (the extension of the same name), then the response is logged.
     */
    private suspend fun dispatchAdLoadedEventFromAdsCache(
        configuration: AdRequestConfiguration,
        listener: MediationAdListener,
        placement: Placement,
        requestId: String,
    ) = withContext(Dispatchers.Main) {
        dispatchAdLoadedEventFromAdsCache(placement, configuration, listener, requestId, clickedOnRequest = false)
        AdLogger.logEvent(
            requestId,
            EventType.AD_RESPONSE,
            placement = configuration.placement,
        )
    }

    /**
     * select resumes with whichever deferred completes first and calls onResult once with that
     * result, whether success, failure or null. When several are already complete, the earlier one
     * in the list wins. The other requests keep running. An empty list returns without calling
     * onResult.
     */
    suspend fun awaitHighestPriorityAdResult(
        placement: Placement,
        deferredList: List<Deferred<AdResult<*>?>>,
        onResult: suspend (AdResult<*>?) -> Unit,
    ) {
        if (deferredList.isEmpty()) {
            return
        }
        select<Unit> {
            deferredList.forEachIndexed { _, deferred ->
                deferred.onAwait { result ->
                    onResult(result)
                }
            }
        }
    }

    /**
     * Caches by the placement's strategy, then reports and logs AD_CACHED. It reports success when
     * the placement has any cached entry, which may predate this call; otherwise it reports code 7
     * and logs errorLog 4. The log is written with or without a listener.
     */
    private suspend fun cacheAdsForPlacement(
        configuration: AdRequestConfiguration,
        listener: AdsCacheEventListener?,
        placement: Placement,
        requestId: String,
    ) {
        if (getAdRequestStrategy(placement, configuration) == AdRequestStrategy.SEQUENTIAL) {
            cacheAdForPlacementSequential(configuration, placement, requestId)
        } else {
            cacheAdForPlacementParallel(configuration, placement, requestId)
        }
        if (AdsCache.exists(placement.id)) {
            listener?.onSuccess()
            AdLogger.logEvent(
                requestId,
                EventType.AD_CACHED,
                placement = configuration.placement,
            )
        } else {
            if (listener != null) {
                listener.onFailure(AdError(7, "Caching onFailure()"))
            }
            AdLogger.logEvent(
                requestId,
                EventType.AD_CACHED,
                placement = configuration.placement,
                params = buildMap { put("errorLog", "4") },
            )
        }
    }

    /**
     * Same walk as loadAdsForPlacementSequential but with no listener: it stops at the first
     * success and caches only that one ad.
     */
    private suspend fun cacheAdForPlacementSequential(
        configuration: AdRequestConfiguration,
        placement: Placement,
        requestId: String,
    ) {
        var adCached = false
        for (requestConfiguration in placement.requestConfigurations.sortedBy { it.priority }) {
            if (adCached) {
                continue
            }
            val deferredList = loadAdsAsync(
                requestConfiguration.sdkAdapters,
                requestConfiguration.adType,
                requestConfiguration.priority,
                placement,
                requestId,
                configuration,
                start = CoroutineStart.LAZY,
                strategy = AdRequestStrategy.SEQUENTIAL,
            ).toMutableList()
            for (deferred in deferredList) {
                val result = deferred.await()
                if (result is AdSuccess<*>) {
                    AdsCache.put(placement.id, result.data as CacheEntry)
                    adCached = true
                    break
                }
            }
            deferredList.forEach { it.cancel() }
        }
    }

    /**
     * Every tier is requested regardless of earlier fills, and every success of each tier is
     * cached.
     */
    private suspend fun cacheAdForPlacementParallel(
        configuration: AdRequestConfiguration,
        placement: Placement,
        requestId: String,
    ) {
        for (requestConfiguration in placement.requestConfigurations.sortedBy { it.priority }) {
            val deferredList = loadAdsAsync(
                requestConfiguration.sdkAdapters,
                requestConfiguration.adType,
                requestConfiguration.priority,
                placement,
                requestId,
                configuration,
                strategy = AdRequestStrategy.PARALLEL,
            )
            val results = deferredList.awaitAll()
            for (success in results.filterIsInstance<AdSuccess<*>>()) {
                Log.d("Multiple test", "puttingn ad " + (success.data as CacheEntry).ad)
                AdsCache.put(placement.id, success.data as CacheEntry)
            }
        }
    }

    /**
     * Does nothing unless the config has the preload experiment. The view count update runs in its
     * own coroutine, so this returns before the count is recorded.
     */
    fun incrementAdUnitViewCount(map: AdCacheMap, adRequestConfiguration: AdRequestConfiguration) {
        val experiment = adConfiguration?.config?.experiments
            ?.firstOrNull { it.id == "preloadAdOnInitExperiment" }
            ?: return
        launch {
            preloadAdInitExperiment.incrementViewCount(map, experiment, adRequestConfiguration)
        }
    }

    /**
     * Each tier's adapters start together. The first result to arrive is cached and delivered at
     * once if it is a success, and the tier is then awaited in full either way. Unlike the
     * sequential flow, later tiers are still requested after a delivery, only to fill the cache.
     * The listener is told at most once.
     */
    private suspend fun loadAdForPlacementParallel(
        configuration: AdRequestConfiguration,
        listener: MediationAdListener,
        placement: Placement,
        requestId: String,
    ) {
        var adLoaded = false
        for (requestConfiguration in placement.requestConfigurations.sortedBy { it.priority }) {
            val deferredList = loadAdsAsync(
                requestConfiguration.sdkAdapters,
                requestConfiguration.adType,
                requestConfiguration.priority,
                placement,
                requestId,
                configuration,
                strategy = AdRequestStrategy.PARALLEL,
            ).toMutableList()
            var delivered: AdResult<*>? = null
            awaitHighestPriorityAdResult(placement, deferredList) { result ->
                if (!adLoaded && result is AdSuccess<*>) {
                    AdsCache.put(placement.id, result.data as CacheEntry)
                    adLoaded = true
                    delivered = result
                    dispatchAdLoadedEventFromAdsCache(configuration, listener, placement, requestId)
                }
            }
            // Waits for the rest of the tier so that every other success ends up cached; the one
            // delivered above is not cached again.
            val results = deferredList.awaitAll()
            for (success in results.filterIsInstance<AdSuccess<*>>().filter { it !== delivered }) {
                AdsCache.put(placement.id, success.data as CacheEntry)
            }
            // Covers a tier whose first result was not a success. Example: A fails first and B
            // fills later, so the loop above caches B and it is delivered here. This can also fire
            // on an entry the placement's cache held from before.
            if (!adLoaded && AdsCache.exists(placement.id)) {
                adLoaded = true
                dispatchAdLoadedEventFromAdsCache(configuration, listener, placement, requestId)
            }
        }
        if (!adLoaded) {
            listener.onFailure(AdError(ErrorConstants.PARAM_NO_FILL, "No fill"))
            AdLogger.logEvent(
                requestId,
                EventType.AD_RESPONSE,
                placement = configuration.placement,
                params = buildMap { put("errorLog", "3") },
            )
        }
    }

    /**
     * Builds one Deferred per adapter in ascending adapter priority. It skips adapters that yield
     * null: those outside preloadEnabledAdapters during a preload, and SDKs with no adapter in
     * adapterMap. A null adType throws before any request, but only when there is at least one
     * adapter. Header-bidding adapters recurse into their own sub-adapters with isHeaderBidding
     * set and no strategy.
     */
    private suspend fun loadAdsAsync(
        sdkAdapters: List<SdkAdapter>,
        adType: AdType?,
        priority: Double,
        placement: Placement,
        requestId: String,
        configuration: AdRequestConfiguration,
        isPreload: Boolean = false,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        isHeaderBidding: Boolean = false,
        strategy: AdRequestStrategy? = null,
    ): List<Deferred<AdResult<*>?>> {
        val deferredList = ArrayList<Deferred<AdResult<*>?>>()
        for (adapter in sdkAdapters.sortedBy { it.priority }) {
            if (adType == null) {
                throw Throwable("Unsupported ad type")
            }
            // Outside a preload, or when the config sets no list, every adapter qualifies.
            val preloadEnabledAdapters = if (isPreload) adConfiguration?.config?.preloadEnabledAdapters else null
            val deferred: Deferred<AdResult<*>?>? =
                if (preloadEnabledAdapters == null || preloadEnabledAdapters.contains(adapter.getSDK())) {
                    val headerBiddingAdapters = adapter.sdkAdapters
                    if (adapter.getSDK() == SDK.HEADER_BIDDING && headerBiddingAdapters != null) {
                        sdkDebugLog("CustomMediationEvent", "Header bidding adapter called")
                        val headerBiddingResults = loadAdsAsync(
                            headerBiddingAdapters,
                            adType,
                            priority,
                            placement,
                            requestId,
                            configuration,
                            isPreload,
                            start,
                            true,
                        )
                        // This wrapper starts at once even under LAZY, and awaitHighestEcpmBid
                        // starts any lazy inner requests together. It yields the success with the
                        // highest eCPM, or a code-4 failure.
                        @Suppress("UNCHECKED_CAST")
                        async { awaitHighestEcpmBid(headerBiddingResults as List<Deferred<AdResult<CacheEntry>>>) }
                    } else if (hasCachedEntry(placement.id, adapter.getSDK(), adapter.adUnitId, adType)) {
                        // A valid ad for this ad unit is already cached
                        async { null }
                    } else {
                        // When AdsCache returns an entry for this ad unit and placement, that
                        // entry becomes an immediate success with no adapter call.
                        val entry = AdsCache.getAdOrNullForAdUnitId(adapter.adUnitId, configuration.placement)
                        if (entry != null) {
                            async { AdSuccess<CacheEntry>(entry) }
                        } else {
                            val sdk = adapter.getSDK()
                            val enabledTargetingSets = adConfiguration?.config?.targeting?.enabledTargetingSets
                            // strategy?.name gives, for example, "PARALLEL"; it is null for
                            // preloads and header-bidding sub-requests.
                            val targeting = getTargetingMap(strategy?.name, enabledTargetingSets)
                            // Native custom format without format ids falls back to a plain native ad
                            val resolvedType =
                                if (adType == AdType.NATIVE_CUSTOM && adapter.nativeCustomFormatId.isNullOrEmpty()) {
                                    AdType.NATIVE
                                } else {
                                    adType
                                }

                            // Returns null, which drops this adapter, when the SDK is unknown or
                            // was never put into adapterMap. Otherwise the load runs on Main and,
                            // under LAZY, starts only once awaited.
                            fun loadWith(
                                load: suspend (Adapter, MediationAdConfiguration) -> AdResult<*>?,
                            ): Deferred<AdResult<*>?>? {
                                val mediationAdapter = adapterMap[sdk ?: return null] ?: return null
                                val mediationAdConfiguration = createMediationAdConfiguration(
                                    requestId,
                                    placement,
                                    adapter,
                                    configuration,
                                    targeting,
                                    isHeaderBidding,
                                )
                                return async(Dispatchers.Main, start) {
                                    load(mediationAdapter, mediationAdConfiguration)
                                }
                            }

                            // Each format's suspend wrapper loads through the adapter and answers an AdResult.
                            val sdkPriority = adapter.priority
                            val manager = this@DorvaDorMediationManager
                            when (resolvedType) {
                                AdType.BANNER -> loadWith { sdkAdapter, adConfig ->
                                    loadBannerAdCoroutine(sdkPriority, priority, configuration, manager, sdkAdapter, adConfig)
                                }
                                AdType.BANNER_VIDEO -> loadWith { sdkAdapter, adConfig ->
                                    loadBannerVideoAdCoroutine(sdkPriority, priority, configuration, manager, sdkAdapter, adConfig)
                                }
                                AdType.NATIVE -> loadWith { sdkAdapter, adConfig ->
                                    loadNativeAd(sdkPriority, priority, configuration, manager, sdkAdapter, adConfig)
                                }
                                AdType.INTERSTITIAL -> loadWith { sdkAdapter, adConfig ->
                                    loadInterstitialAd(sdkPriority, priority, configuration, manager, sdkAdapter, adConfig)
                                }
                                AdType.REWARDED -> loadWith { sdkAdapter, adConfig ->
                                    loadRewarded(sdkPriority, priority, configuration, manager, sdkAdapter, adConfig)
                                }
                                AdType.REWARDED_INTERSTITIAL -> loadWith { sdkAdapter, adConfig ->
                                    loadRewardedInterstitialAdSuspend(adConfig, sdkAdapter, sdkPriority, priority, configuration, manager)
                                }
                                AdType.UNIFIED -> loadWith { sdkAdapter, adConfig ->
                                    loadUnifiedAdSuspend(adConfig, sdkAdapter, sdkPriority, priority, configuration, manager)
                                }
                                AdType.NATIVE_CUSTOM -> loadWith { sdkAdapter, adConfig ->
                                    loadNativeCustomFormatAd(sdkPriority, priority, configuration, manager, sdkAdapter, adConfig)
                                }
                                AdType.APP_OPEN -> loadWith { sdkAdapter, adConfig ->
                                    loadAppOpenAdCoroutine(sdkPriority, priority, configuration, manager, sdkAdapter, adConfig)
                                }
                                AdType.UNIFIED_AOI -> loadWith { sdkAdapter, adConfig ->
                                    sdkAdapter.loadUnifiedAoiAdCoroutine(adConfig, sdkAdapter, sdkPriority, priority, configuration, manager)
                                }
                                AdType.VIDEO -> loadWith { sdkAdapter, adConfig ->
                                    sdkAdapter.loadVideoAdCoroutine(adConfig, configuration, sdkAdapter, sdkPriority, priority, manager)
                                }
                            }
                        }
                    }
                } else {
                    null
                }
            if (deferred != null) {
                deferredList.add(deferred)
            }
        }
        return deferredList
    }

    private fun hasCachedEntry(key: String, sdk: SDK?, adUnitId: String, adType: AdType): Boolean {
        return AdsCache.doesAdExistForSdk(key, sdk, adUnitId, adType)
    }

    /**
     * Gathers per-adapter settings and per-request values into one configuration handed to the
     * adapter's load.
     */
    private fun createMediationAdConfiguration(
        requestId: String,
        placement: Placement,
        adapter: SdkAdapter,
        configuration: AdRequestConfiguration,
        targeting: LinkedHashMap<String, String>,
        isHeaderBidding: Boolean,
    ): MediationAdConfiguration {
        val sdk = adapter.getSDK()
        val context = configuration.context
        val adUnitId = adapter.adUnitId
        val nativeCustomFormatId = adapter.nativeCustomFormatId
        val sizes = adapter.sizes?.map { size -> MediationAdSize(size.width, size.height, size.id) }
        val publisherProvidedId = configuration.publisherProvidedId
        val customTargetingValues = configuration.customTargetingValues
        val adaptiveAdWidth = configuration.adaptiveAdWidth
        val adaptiveAdHeight = configuration.adaptiveAdHeight
        val adaptiveType = configuration.adaptiveType
        // ttl is taken as minutes: 30 becomes 1,800,000 ms.
        val ttlMillis = TimeUnit.MINUTES.toMillis(adapter.ttl)
        val mmpartner = adapter.mmpartner
        val ecpm = adapter.eCPM
        val adSlot = adapter.adSlot
        val minAdDuration = adapter.minAdDuration
        val maxAdDuration = adapter.maxAdDuration
        val enableRefresh = adapter.enableRefresh
        // Arguments are named, as the constructor also takes price points, content and player.
        return MediationAdConfiguration(
            reqId = requestId,
            placement = placement,
            sdk_name = sdk,
            context = context,
            adUnitId = adUnitId,
            adTargeting = targeting,
            adSlot = adSlot,
            nativeCustomFormatId = nativeCustomFormatId,
            minAdDuration = minAdDuration,
            maxAdDuration = maxAdDuration,
            adSize = sizes,
            publisherProvidedId = publisherProvidedId,
            customTargetingValues = customTargetingValues,
            pricePoints = adConfigurationProvider.getAmazonPriceConfiguration()?.config,
            adaptiveAdWidth = adaptiveAdWidth,
            adaptiveType = adaptiveType,
            adaptiveAdHeight = adaptiveAdHeight,
            ttl = ttlMillis,
            mmPartner = mmpartner,
            isHeadersBinding = isHeaderBidding,
            eCPM = ecpm,
            playerView = configuration.playerView,
            audioManager = configuration.audioManager,
            contentUrl = configuration.contentUrl,
            enableRefresh = enableRefresh,
            fromCustomAdapter = enabled,
        )
    }

    /**
     * Starts the SDK once per call: the analytics logger and URL opener are set up, then the
     * config is fetched and every enabled partner's adapter is initialized in parallel. The
     * listener hears once all have answered, and preloading runs after it.
     */
    fun initializeSdk(context: Context, listener: InitializationListener?, fromCustomAdapter: Boolean) {
        // enabled is only ever turned on here; a later call with false leaves it on.
        if (fromCustomAdapter) {
            enabled = true
        }
        // The logger and URL opener are set up on every call, even when the job below has already
        // completed.
        AdLogger.initialize(analyticsEngine, analyticsHelper)
        UrlOpener.init(context)
        // A completed job (also a cancelled one) is not relaunched: every adapter in adapterMap is
        // reported as initialized.
        if (cacheJob?.isCompleted == true) {
            listener?.onInitializationComplete(adapterMap.map { AdapterStatus(it.key.name, true) })
            return
        }
        cacheJob = launch {
            // Declared outside the try so the catch block can log the partner being processed.
            var sdkKey = ""
            var sdkName = ""
            try {
                fetchConfig(context)
                // Without a configuration, the job ends here and the listener is never called.
                val config = adConfiguration ?: return@launch
                AnalyticsRestAdapterImpl.updateLoggingEndpoint(config.config.loggingEndPointUrl)
                // The Amazon price points, matched against each APS bid, are fetched when Amazon is enabled.
                if (config.config.adPartners.any { it.isEnabled && it.getSDK() in listOf(SDK.AMAZON, SDK.AMAZON_DIRECT) }) remoteConfiguration.fetchAmazonConfig(context)
                val deferredList = mutableListOf<Deferred<AdapterStatus>>()
                config.config.adPartners.forEach { adPartner ->
                    val sdkType = adPartner.getSDK()
                    sdkName = adPartner.name.toString()
                    sdkKey = adPartner.settings.key
                    // A disabled partner gets no adapter, no log and no init request.
                    if (!adPartner.isEnabled) {
                        return@forEach
                    }
                    // A name that matches no SDK, or an SDK with no adapter, is logged and skipped.
                    val adapter = MediationAdapterFactory.createAdapter(sdkType)
                    if (sdkType == null || adapter == null) {
                        AdLogger.logEvent(
                            "",
                            EventType.EXCEPTION,
                            sdk = sdkType,
                            params = mapOf(
                                "message" to "Not able to create adapter",
                                "cause" to "Adapter not found in SDK",
                                "sdkName" to sdkName
                            )
                        )
                        return@forEach
                    }
                    // The adapter is registered before its initialization finishes, so a load can
                    // find it while its SDK is still starting.
                    adapterMap[sdkType] = adapter
                    AdLogger.logEvent("", EventType.INIT_REQUEST, sdk = sdkType, params = mapOf("sdkKey" to sdkKey))
                    val moduleConfig = MediationConfiguration(
                        id = sdkKey,
                        integrationVersion = adPartner.settings.integrationVersion,
                        fromCustomAdapter = fromCustomAdapter,
                        contentRating = adPartner.contentRating,
                        contentVideoUrl = adPartner.settings.contentVideoUrl,
                        cacheVideo = adPartner.settings.cacheVideo
                    )
                    // Starts each partner's initialization at once; they run side by side and are
                    // collected below.
                    deferredList.add(async { adapter.initializeSdkAndAwait(context, moduleConfig, sdkType) })
                }
                // An entry with a key that is already present overwrites the earlier one.
                targetingConfiguration?.targetingValues?.forEach {
                    targetingMap[it.key] = it
                }
                // Waits for every partner before the listener is told and preloading begins.
                val results = deferredList.awaitAll()
                // The statuses are handed on from the main thread.
                withContext(Dispatchers.Main) {
                    preloadAdsAfterInitialization(listener, results, context, config)
                }
            } catch (e: Throwable) {
                // On any failure the listener is still called once, with every adapter in
                // adapterMap marked initialized. Only the first 200 characters of the stack trace
                // are logged.
                listener?.onInitializationComplete(adapterMap.map { AdapterStatus(it.key.name, true) })
                AdLogger.logEvent(
                    "",
                    EventType.EXCEPTION,
                    params = mapOf(
                        "message" to (e.message ?: ""),
                        "cause" to e.cause.toString(),
                        "stackTrace" to e.stackTraceToString().take(200),
                        "sdkKey" to sdkKey, "sdkName" to sdkName
                    )
                )
            }
        }
    }

    /**
     * The listeners are keyed by the request instance, so each load finds the ones given with it.
     */
    fun setListener(adRequest: AdRequestConfiguration, adsListenersWrapper: AdListenersWrapper) {
        listenersMap[adRequest] = adsListenersWrapper
    }

    /**
     * Drops every listener registration; coroutines already running are not cancelled.
     */
    fun clear() {
        listenersMap.clear()
    }

    /**
     * Every load resets the preload call count, so the preload limit counts starts between loads.
     */
    fun loadAd(adRequest: AdRequestConfiguration, listener: MediationAdListener) {
        preferenceStore.putLong("preloadCallCount", 0)
        launch {
            // The loader object is built and invoked at once in a new coroutine, so loadAd returns
            // before any request is made.
            DorvaDorMediationManagerLoadAd(this@DorvaDorMediationManager, adRequest, listener)()
        }
    }

    /**
     * Resets the preload count like loadAd, then runs the custom-event load in its own coroutine.
     */
    fun loadAdForCustomEvent(adRequest: AdRequestConfiguration, listener: MediationAdListener) {
        preferenceStore.putLong("preloadCallCount", 0)
        launch {
            loadAdForCustomEvent(adRequest, this@DorvaDorMediationManager, listener)
        }
    }

    /**
     * An unparsable range sets nothing. Otherwise the range's lower bound becomes the eCPM of the
     * ad last loaded for this ad unit.
     */
    fun setCPM(yieldGroupBidPriceRange: String, adType: AdType, sdk: SDK, adUnitId: String) {
        parsePriceRange(yieldGroupBidPriceRange)?.let { range ->
            val cpm = range.start
            // Only GAM and AdMob adapters take the eCPM. Other SDKs, and an adapter of another
            // type stored under these keys, are ignored.
            when (sdk) {
                SDK.GAM -> (adapterMap[sdk] as? GAMAdapter)?.setAdeCPM(cpm, adType, adUnitId)
                SDK.ADMOB -> (adapterMap[sdk] as? AdMobAdapter)?.setAdeCPM(cpm, adType, adUnitId)
                else -> {}
            }
        }
    }

    /**
     * Shows the app open ad that the last loadAppOpenAd call stored, if there is one.
     */
    fun showAdIfAvailable(activity: Activity, configuration: AdRequestConfiguration, listener: AppOpenAdEventsListener) {
        // Does nothing when no app open ad is held.
        appOpenAd?.showAd(activity)
    }

    /**
     * Loads an app open ad for the placement and keeps it for showAdIfAvailable.
     */
    fun loadAppOpenAd(activity: Activity, configuration: AdRequestConfiguration, listener: AppOpenAdEventsListener) {
        // The load listener is given this manager, and the caller's listener receives the app open
        // ad events.
        DorvaDorAdLoader.builder()
            .withAdsListener(AppOpenAdLoadListener(this))
            .withAppOpenAdEventsListener(listener)
            .build()
            .loadAd(configuration)
    }

    /**
     * The head of the placement's cache. With a yield-group price range, the first header-bidding
     * entry decides: it is served when priced in or above the range, else nothing is.
     */
    fun getAdOrNullFromCache(placement: Placement, yieldGroupBidPriceRange: String?): CacheEntry? {
        return AdsCache.getOrNull(placement.id, yieldGroupBidPriceRange)
    }

    /**
     * Bundles the suspended load's continuation with both priorities, the ad type and this manager
     * into the callback the adapter reports to.
     */
    fun createAdLoadCallback(
        mediationAdConfiguration: MediationAdConfiguration,
        continuation: CancellableContinuation<AdResult<out CacheEntry>>,
        configuration: AdRequestConfiguration,
        priorityNum: Double,
        typePriority: Double,
        adType: AdType,
    ): MediationAdLoadCallback<Ad, MediationCallback> = DorvaDorMediationAdLoadCallback(
        continuation, priorityNum, typePriority, mediationAdConfiguration, configuration, adType, this
    )

    /**
     * The outgoing targeting: the device details that the config's enabled targeting sets name,
     * with ACT carrying the request strategy. Keys with no value are left out.
     */
    private fun getTargetingMap(strategy: String?, enabledTargetingSets: List<String>?): LinkedHashMap<String, String> {
        val targeting = LinkedHashMap<String, String>()
        // Entries keep the order populateDeviceDetails yields them in.
        populateDeviceDetails(enabledTargetingSets, strategy).forEach { (key, value) ->
            if (value != null) targeting[key] = value
        }
        return targeting
    }
}
