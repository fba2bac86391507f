/*
 * Initializes each enabled ad partner that has a supported SDK type, using the fetched mediation
 * configuration, then notifies the listener once. Each partner is registered in the manager's
 * adapter map. Its initialization then starts as a coroutine in the manager's scope, so all
 * partners initialize concurrently. Targeting values are copied into the manager's request map
 * before the statuses are awaited. The collected statuses go to notifyInitialized on the main
 * thread, and any throwable ends the run in the catch block.
 */
package com.dorvador.sdk.mediation

import android.content.Context
import android.util.Log
import com.dorvador.sdk.mediation.admob.AdMobAdapter
import com.dorvador.sdk.mediation.dorvador.DorvaDorAdapter
import com.dorvador.sdk.mediation.analytics.AnalyticsRestAdapterImpl
import com.dorvador.sdk.mediation.gam.GAMAdapter
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

/**
 * testMode is copied into every partner's MediationConfiguration, and listener may be null.
 */
internal class InitializeSdkWork(
    private val manager: DorvaDorMediationManager,
    private val context: Context,
    private val logTag: String,
    private val testMode: Boolean,
    private val listener: InitializationListener?,
) {

    suspend fun run() {
        // These are declared outside the try so the catch log can name a partner. They are
        // overwritten at the top of each iteration, so they hold the last partner reached, even if
        // that partner was skipped.
        var sdkKey = ""
        var sdkName = ""

        try {
            manager.fetchConfig(context)
            // A null configuration ends the run without calling the listener and without logging.
            val config = manager.getAdConfiguration() ?: return

            // Points analytics at this configuration's logging endpoint before any partner is
            // processed.
            AnalyticsRestAdapterImpl.setBaseUrl(config.config.loggingEndPointUrl)

            val deferredList = mutableListOf<Deferred<AdapterStatus>>()

            config.config.adPartners.forEach { adPartner ->

                val sdkType = adPartner.sdk
                sdkName = adPartner.name.toString()
                sdkKey = adPartner.settings.key
                if (sdkType == null) {
                    AdLogger.log(
                        logTag,
                        EventType.EXCEPTION,
                        sdkType = sdkType,
                        data = mapOf(
                            "message" to "Not able to find SDK type",
                            "cause" to "Ad Partner type not found",
                            "sdkName" to sdkName
                        )
                    )
                    // return@forEach only skips this partner, and the loop continues with the next
                    // one.
                    return@forEach
                }
                // Disabled partners are skipped without a log entry and never reach the adapter
                // map.
                if (!adPartner.isEnabled) {
                    return@forEach
                }
                // Only three SDK values map to an adapter, and any other type yields null and is
                // logged below.
                val adapter = when (sdkType) {
                    SDK.ADMOB -> AdMobAdapter()
                    SDK.GOOGLE_AD_MANAGER -> GAMAdapter()
                    SDK.DORVADOR -> DorvaDorAdapter()
                    else -> null
                }
                if (adapter == null) {
                    AdLogger.log(
                        logTag,
                        EventType.EXCEPTION,
                        sdkType = sdkType,
                        data = mapOf(
                            "message" to "Not able to create adapter",
                            "cause" to "Adapter not found in SDK",
                            "sdkName" to sdkName
                        )
                    )
                    return@forEach
                }

                // The adapter is registered before its initialization starts, so the catch block
                // still lists this partner if initialization throws.
                manager.adapterMap.value[sdkType] = adapter

                AdLogger.log(
                    logTag,
                    EventType.INIT_REQUEST,
                    data = mapOf(
                        "sdkKey" to sdkKey
                    ),
                    sdkType = sdkType
                )

                // sdkInitializedStatus passes the partner's own isInitialized flag from the
                // configuration on to the adapter.
                val moduleConfig = MediationConfiguration(
                    id = sdkKey,
                    sdkInitializedStatus = adPartner.isInitialized,
                    integrationVersion = adPartner.settings.integrationVersion,
                    testMode = testMode,
                    contentRating = adPartner.contentRating,
                    contentUrl = adPartner.settings.contentVideoUrl,
                    cacheVideo = adPartner.settings.cacheVideo
                )

                // The coroutine starts in the manager's scope without waiting, so the loop moves
                // on and nothing blocks until awaitAll.
                val deferred = manager.async {
                    initializeAdapter(
                        adapter = adapter,
                        context = context,
                        config = moduleConfig,
                        sdk = sdkType
                    )
                }
                deferredList.add(deferred)
            }
            // Each targeting value is stored in requestMap under its key, so a repeated key keeps
            // the last value.
            manager.targetingConfig.value?.targetingValues?.forEach {
                Log.d("log", it.toString())
                manager.requestMap[it.key] = it
            }
            // Results keep the order in which partners were launched. If any initialization
            // throws, awaitAll throws and control moves to the catch block.
            val results = deferredList.awaitAll()
            // Switches to Main so the listener callbacks made in notifyInitialized run on the main
            // thread.
            withContext(Dispatchers.Main) {
                notifyInitialized(listener, results, manager, context, config)
            }
        } catch (e: Throwable) {
            // On any throwable, every adapter registered so far is reported with initialized set
            // to true, named by its key's name.
            listener?.onInitializationComplete(manager.adapterMap.value.map {
                AdapterStatus(
                    it.key.name, true
                )
            })
            // The stack trace is cut to its first 200 characters, and sdkKey and sdkName belong to
            // the last partner reached.
            AdLogger.log(
                logTag,
                EventType.EXCEPTION,
                sdkType = null,
                data = mapOf(
                    "message" to (e.message ?: ""),
                    "cause" to e.cause.toString(),
                    "stackTrace" to e.stackTraceToString().take(200),
                    "sdkKey" to sdkKey, "sdkName" to sdkName
                )
            )
        }
    }
}
