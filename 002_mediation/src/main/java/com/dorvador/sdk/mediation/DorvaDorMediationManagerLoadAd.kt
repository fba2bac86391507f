/*
 * Runs one ad load for a placement: it waits for SDK initialization and preload, checks the
 * request's custom targeting, resolves the placement from the manager's configuration and then
 * hands off to the manager's loadAdsForPlacement. Each attempt gets a fresh ULID request id, and
 * every AdLogger event it emits carries that id, so the events can be tied together. When
 * loadAdSequential is set, whole requests run one at a time under the manager's shared mutex.
 * Results reach the caller only through the listener: validation problems, a missing config or
 * placement, and any non-cancellation throwable each become an onFailure call plus a logged event.
 */
package com.dorvador.sdk.mediation

import android.util.Log
import com.dorvador.sdk.mediation.analytics.ErrorConstants
import com.dorvador.sdk.mediation.analytics.ULID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.withLock
import java.util.Locale

/**
 * Holds one request's configuration and listener next to the shared manager and is run by calling
 * the instance, through operator invoke.
 */
internal class DorvaDorMediationManagerLoadAd(
    private val manager: DorvaDorMediationManager,
    private val configuration: AdRequestConfiguration,
    private val listener: MediationAdListener
) {

    suspend operator fun invoke() {
        // The two ensure steps run before any lock is taken, so only the request itself is
        // serialized when sequential loading is on.
        manager.ensureSdkIsInitialized()
        manager.ensurePreloadJobCompleted()
        val mutex = manager.mutex
        // A missing config or flag means concurrent loading; a missing config is then reported as
        // "Config not found" inside loadRequest.
        val loadSequential = manager.adConfiguration?.config?.loadAdSequential ?: false
        if (!loadSequential) {
            loadRequest(ULID.generate())
        } else {
            // Sequential loading: one request at a time under the manager's mutex
            mutex.withLock {
                loadRequest(ULID.generate())
            }
        }
    }

    /**
     * Returns after the first failure it reports, so in each path the listener gets exactly one
     * onFailure from this method before it returns.
     */
    private suspend fun loadRequest(requestId: String) {
        try {
            AdLogger.logEvent(
                requestId = requestId,
                eventType = EventType.AD_OPPORTUNITY,
                placement = configuration.placement
            )
            // Pairs are checked in map order, and checking stops at the first bad key or value, so
            // later pairs are never looked at.
            for ((key, values) in configuration.customTargetingValues) {
                Log.d("log", "key = $key value = $values")
                // The key is tested before its values, so a map like {"bad key": ["x"]} is
                // reported as a key error even if "x" would also fail.
                if (!manager.GAM_KEY_REGEX.matches(key)) {
                    listener.onFailure(
                        AdError(
                            4,
                            manager.KEY_ERROR_MESSAGE
                        )
                    )
                    // LinkedHashMap keeps the params in insertion order for the logged event.
                    val map: MutableMap<String, String> = LinkedHashMap()
                    map["error"] = manager.KEY_ERROR_MESSAGE
                    map["targeting key"] = key
                    map["targeting value"] = values.toString()
                    AdLogger.logEvent(
                        requestId = requestId,
                        eventType = EventType.AD_TARGETING,
                        placement = configuration.placement,
                        params = map
                    )
                    return
                }
                for (value in values) {
                    if (!manager.GAM_VALUE_REGEX.matches(value)) {
                        listener.onFailure(
                            AdError(
                                4,
                                manager.VALUE_ERROR_MESSAGE
                            )
                        )
                        val map2: MutableMap<String, String> = LinkedHashMap()
                        map2["error"] = manager.VALUE_ERROR_MESSAGE
                        map2["targeting key"] = key
                        map2["targeting value"] = value
                        AdLogger.logEvent(
                            requestId = requestId,
                            eventType = EventType.AD_TARGETING,
                            placement = configuration.placement,
                            params = map2
                        )
                        return
                    }
                }
                // A key with no entry in targetingMap is only checked against the regexes and gets
                // no allow or block list check.
                val targetingObject = manager.targetingMap[key]
                if (targetingObject == null) {
                    continue
                }
                // Only the incoming value is lowercased, so "Sports" is blocked by a list holding
                // "sports" but not by one holding "Sports".
                if (targetingObject.type == TargetingType.BLOCK) {
                    for (value2 in values) {
                        if (targetingObject.values != null && targetingObject.values.contains(
                                value2.lowercase(Locale.ROOT)
                            )
                        ) {
                            listener.onFailure(
                                AdError(
                                    4,
                                    "Targeting Value Blocked"
                                )
                            )
                            val map3: MutableMap<String, String> = LinkedHashMap()
                            map3["error"] = "Targeting Value Blocked"
                            map3["targeting key"] = key
                            map3["targeting value"] = value2
                            AdLogger.logEvent(
                                requestId = requestId,
                                eventType = EventType.AD_TARGETING,
                                placement = configuration.placement,
                                params = map3
                            )
                            return
                        }
                    }
                } else if (targetingObject.type == TargetingType.ALLOW) {
                    // A null allow list rejects every value, while a key with an empty value list
                    // passes, because the loop body never runs.
                    for (value3 in values) {
                        if (targetingObject.values == null || !targetingObject.values.contains(
                                value3.lowercase(Locale.ROOT)
                            )
                        ) {
                            listener.onFailure(
                                AdError(
                                    4,
                                    "Targeting Value Not in Enabled List"
                                )
                            )
                            val map4: MutableMap<String, String> = LinkedHashMap()
                            map4["error"] = "Targeting Value Not in Enabled List"
                            map4["targeting key"] = key
                            map4["targeting value"] = value3
                            AdLogger.logEvent(
                                requestId = requestId,
                                eventType = EventType.AD_TARGETING,
                                placement = configuration.placement,
                                params = map4
                            )
                            return
                        }
                    }
                }
            }
            val adConfiguration =
                manager.adConfiguration // Configuration not found
            if (adConfiguration == null) {
                listener.onFailure(AdError(ErrorConstants.PARAM_CONFIG_NOT_FOUND, "Config not found"))
                val errorMap: MutableMap<String, String> = LinkedHashMap()
                // errorLog "1" here and "2" for a missing placement tell the two AD_REQUEST
                // failure events apart.
                errorMap["errorLog"] = "1"
                AdLogger.logEvent(
                    requestId = requestId,
                    eventType = EventType.AD_REQUEST,
                    placement = configuration.placement,
                    params = errorMap
                )
                return
            }
            //  Placement ID not found in configuration.
            val placement =
                manager.findPlacementById(adConfiguration, configuration.placement)
            // The return inside run leaves loadRequest, not just the lambda, so nothing is loaded
            // for an unknown placement.
            placement ?: run {
                listener.onFailure(AdError(ErrorConstants.PARAM_PLACEMENT_NOT_FOUND, "Placement not found"))
                val errorMap: MutableMap<String, String> = LinkedHashMap()
                errorMap["errorLog"] = "2"
                AdLogger.logEvent(
                    requestId = requestId,
                    eventType = EventType.AD_REQUEST,
                    placement = configuration.placement,
                    params = errorMap
                )
                return
            }
            // Valid request
            AdLogger.logEvent(
                requestId = requestId,
                eventType = EventType.AD_REQUEST,
                placement = configuration.placement
            )
            // The same requestId is passed on so events logged further down match this attempt;
            // anything this call throws ends up in the catch below.
            manager.loadAdsForPlacement(configuration, listener, placement, requestId)
        } catch (th: Throwable) {
            // Cancellation is rethrown rather than turned into a listener failure, so the
            // coroutine stops as cancelled and withLock still releases the mutex.
            if (th is CancellationException) throw th
            // An exception whose message is exactly "Unsupported ad type" is reported as No Fill
            // (code 3). Every other throwable except cancellation, including ones from validation
            // or logging, becomes code 6.
            if (th.message == "Unsupported ad type") {
                listener.onFailure(AdError(ErrorConstants.PARAM_NO_FILL, "No Fill"))
            } else {
                listener.onFailure(
                    AdError(
                        6,
                        "Internal SDK Error"
                    )
                )
            }
            val map5: MutableMap<String, String> = LinkedHashMap()
            // toString on a null message or cause stores the text "null" rather than failing.
            map5["message"] = th.message.toString()
            map5["cause"] = th.cause.toString()
            // contentToString writes the whole stack trace array as one bracketed, comma-separated
            // string.
            map5["stackTrace"] =
                th.stackTrace.contentToString()
            AdLogger.logEvent(
                requestId = requestId,
                eventType = EventType.EXCEPTION,
                placement = configuration.placement,
                params = map5
            )
        }
    }
}
