/*
 * Fetches the SDK's remote config over REST with retries and a legacy-endpoint fallback, saves it
 * through the config DAO, and keeps in-memory copies of the config and targeting records.
 * fetchConfig drives performFetchAttempts, which calls the REST adapter once per attempt and maps
 * each result to one of four outcomes: success, use of the stored config, a retry after an
 * exponential delay, or a switch to the orchestration URL. Primary requests carry a timestamp from
 * resolveTimestampForRequest and a random nonce, and fetched bodies go through
 * persistFetchedConfig, which drops stored configs of other versions. A true result can mean an
 * earlier stored config is in use rather than a fresh one.
 */
package com.dorvador.sdk.mediation.remote_config

import android.content.Context
import android.util.Log
import com.dorvador.sdk.mediation.buildMainConfigUrl
import com.dorvador.sdk.mediation.buildOrchestrationUrl
import com.dorvador.sdk.mediation.buildTargetingConfigUrl
import com.dorvador.sdk.mediation.remote_config.db.RemoteConfig
import com.dorvador.sdk.mediation.remote_config.db.RemoteConfigDao
import com.dorvador.sdk.mediation.remote_config.db.RemoteConfigTargeting
import com.dorvador.sdk.mediation.remote_config.db.RemoteConfigTargetingDao
import com.dorvador.sdk.mediation.util.logMessage
import com.google.gson.JsonObject
import kotlinx.coroutines.delay

/**
 * Both DAOs are nullable; when one is null its reads give null and its writes are skipped, so
 * results fall back to in-memory or freshly built values.
 */
internal class RemoteConfigRestManagerImpl(
    context: Context,
    private val configDao: RemoteConfigDao?,
    private val targetingDao: RemoteConfigTargetingDao?
) : RemoteConfigRestManager {
    companion object {
        private const val TAG = "RemoteConfigRestManager"

        /**
         * Waits 1000 ms times two to the power of attempt: attempt 0 waits 1000 ms, 1 waits 2000
         * ms and 2 waits 4000 ms. The status is only logged.
         */
        private suspend fun delayBeforeRetry(attempt: Int, status: Int? = null) {
            val base = 1000L * (1L shl attempt)
            Log.d(TAG, "Delaying ${base}ms before retry (status=$status)")
            delay(base)
        }

        /**
         * The 62 ASCII letters and digits from which the 8-character request nonces are drawn.
         */
        private val alphabet: CharArray =
            ('a'..'z').toList().toCharArray() +
                    ('A'..'Z').toList().toCharArray() +
                    ('0'..'9').toList().toCharArray()
    }

    private val restAdapter: RemoteConfigRestAdapter =
        RemoteConfigRestAdapterImpl.instance

    private val sdkVersion: String = "2.3.7_lite"

    /**
     * Volatile so that a config written on one thread is seen by reads on another; getConfig,
     * getCachedConfig, persistFetchedConfig and the updatedAt backfill all set it.
     */
    @Volatile
    private var cachedConfig: RemoteConfig? = null

    /**
     * Supplies the timestamp sent with targeting requests; while no record has been loaded by
     * getConfig or fetchConfigTargeting, that timestamp is 0.
     */
    @Volatile
    private var cachedTargeting: RemoteConfigTargeting? = null

    override suspend fun fetchConfig(
        context: Context,
        maxRetries: Int
    ): Boolean {
        // maxRetries counts retries, not attempts: 3 gives 4 primary attempts, and any negative
        // value gives 1.
        val totalAttempts = (maxRetries.coerceAtLeast(0) + 1)
        val primaryAttempt = performFetchAttempts(context, totalAttempts, isLegacyEndpoint = false)
        if (primaryAttempt.success) {
            return true
        }
        // If we hit a 5xx server error, switch to legacy immediately without waiting for retries.
        if (primaryAttempt.shouldFallbackToLegacy) {
            Log.d(TAG, "Server error encountered. Triggering immediate legacy fallback.")
            // The legacy endpoint is tried exactly once, with no retries.
            val legacyAttempt = performFetchAttempts(context, 1, isLegacyEndpoint = true)
            if (legacyAttempt.success) {
                return true
            }
            return useCachedConfig("Legacy fallback fetch failed after server error")
        }
        // Handle exhausted attempts (network errors)
        if (!primaryAttempt.attemptsExhausted) {
            // Reaching here means one of two things: a 4xx, SSL, parse or other error already
            // checked for a stored config and found none, or saving a fetched config failed. The
            // legacy endpoint is not tried in either case.
            return false
        }

        Log.d(TAG, "Primary fetch attempts exhausted. Triggering legacy fallback.")
        val legacyAttempt = performFetchAttempts(context, 1, isLegacyEndpoint = true)
        if (legacyAttempt.success) {
            return true
        }

        return useCachedConfig("Legacy fallback fetch failed")
    }

    /**
     * Loads the stored remote config and targeting config, caching both in memory.
     */
    suspend fun getConfig(): RemoteConfig? {
        // Reads only the record for this SDK's own version; a null result leaves the existing
        // cache as it was instead of clearing it.
        val currentConfig = configDao?.getConfig(sdkVersion)
        if (currentConfig != null) {
            cachedConfig = currentConfig
        }

        val targetingConfig = targetingDao?.getConfig()
        if (targetingConfig != null) {
            cachedTargeting = targetingConfig
        }

        // Only the config is returned; the targeting record is read just to seed cachedTargeting.
        return currentConfig
    }

    /**
     * Fetches targeting configuration from the REST API and stores it in the database.
     */
    suspend fun fetchConfigTargeting(context: Context): Boolean {
        // Sends the timestamp of the last loaded targeting record, or 0 when none is loaded, along
        // with a fresh 8-character nonce.
        val lastTimestamp = cachedTargeting?.timestamp ?: 0L
        val timeNonce = (1..8)
            .map { RemoteConfigRestManagerImpl.alphabet.random() }
            .joinToString("")
        val targetingUrl = buildTargetingConfigUrl(context, lastTimestamp, timeNonce)
        // An empty URL from the builder stops the call before any request is made.
        if (targetingUrl.isEmpty()) return false

        val targetingJson =
            restAdapter.fetchJsonTargeting(context, targetingUrl) ?: return false

        // Stored under the fixed id 1L, with the updatedAt parsed from the JSON or 0 when the JSON
        // has none.
        targetingDao?.insert(
            RemoteConfigTargeting(
                1L,
                targetingJson,
                parseUpdatedAt(targetingJson) ?: 0L
            )
        )
        // The cache is re-read from the DAO rather than set to the built object, so a null
        // targetingDao leaves the cache null.
        cachedTargeting = targetingDao?.getConfig()
        logMessage("Targeting Config Fetched $targetingJson")
        return true
    }

    /**
     * The in-memory record is cleared only after the delete succeeds; a failing delete is logged
     * and the cache stays as it was.
     */
    suspend fun clearTargetingConfig() {
        try {
            targetingDao?.delete()
            cachedTargeting = null
        } catch (e: Exception) {
            Log.e(TAG, "Failed to clear Targeting config: ${e.message}")
        }
    }

    private suspend fun performFetchAttempts(
        context: Context,
        maxAttempts: Int,
        isLegacyEndpoint: Boolean
    ): FetchAttemptsResult {
        // At least one attempt runs, even when maxAttempts is 0 or negative.
        val attempts = maxAttempts.coerceAtLeast(1)
        // Legacy endpoint should not include timestamp; primary can use stored config timestamp.
        val timestamp = if (isLegacyEndpoint) 0L else resolveTimestampForRequest()
        // The timestamp is resolved once before the loop, so every retry sends the same value,
        // while the nonce is made anew for each attempt.
        for (attemptIndex in 0 until attempts) {
            val attemptNumber = attemptIndex + 1
            // Random alphanumeric string for every primary request
            val timeNonce = if (!isLegacyEndpoint) {
                (1..8).map { alphabet.random() }.joinToString("")
            } else ""
            // The legacy orchestration URL takes neither a timestamp nor a nonce.
            val configUrl = if (isLegacyEndpoint) {
                buildOrchestrationUrl(context)
            } else {
                buildMainConfigUrl(context, timestamp, timeNonce)
            }
            Log.e(TAG, "Fetch attempt $attemptNumber/$attempts legacy=$isLegacyEndpoint url=$configUrl")
            when (val result = restAdapter.fetchJson(context, configUrl)) {
                is RemoteConfigFetchResult.Success -> {
                    // A Success result without a usable body counts as a failure, and the outcome
                    // depends on whether a stored config exists.
                    if (result.isBodyEmpty || result.config == null) {
                        val used = useCachedConfig("HTTP ${result.statusCode} returned no body")
                        return FetchAttemptsResult(used, attemptsExhausted = false)
                    }
                    // Here success means the new config could be saved, not merely that it was
                    // fetched.
                    val stored = persistFetchedConfig(result.config)
                    return FetchAttemptsResult(stored, attemptsExhausted = false)
                }

                is RemoteConfigFetchResult.HttpError -> {
                    val statusCode = result.statusCode
                    Log.e(TAG, "HTTP error $statusCode while fetching remote config")

                    // Client errors are never retried and never lead to the legacy endpoint; the
                    // result is true only if a stored config exists.
                    if (statusCode in 400..499) {
                        Log.e(
                            TAG,
                            "HTTP $statusCode received. Re-check package name and SDK version."
                        )
                        // Ensure we return and do not switch to legacy url for 4xx errors
                        val used =
                            useCachedConfig("Non-retryable HTTP $statusCode response encountered")
                        return FetchAttemptsResult(
                            success = used,
                            attemptsExhausted = false
                        )
                    }
                    // Server errors stop the loop at once, without retries and without checking
                    // the cache here; fetchConfig then tries the legacy endpoint.
                    if (statusCode in 500..599) {
                        Log.w(TAG, "HTTP $statusCode server error. Will switch to legacy URL.")
                        return FetchAttemptsResult(
                            success = false,
                            attemptsExhausted = false,
                            shouldFallbackToLegacy = true
                        )
                    }
                    // Any other status, such as 302, falls back to the stored config without a
                    // retry.
                    val used = useCachedConfig("HTTP error $statusCode")
                    return FetchAttemptsResult(used, attemptsExhausted = false)
                }

                is RemoteConfigFetchResult.NetworkError -> {
                    Log.e(
                        TAG,
                        "Network error while fetching config: ${result.throwable.javaClass.simpleName} - ${result.throwable.message}"
                    )
                    // SSL failures end the attempts at once and fall back to the stored config;
                    // unlike other network errors they are neither retried nor passed on to the
                    // legacy endpoint.
                    if (result.isSslError) {
                        val used = useCachedConfig("SSL error encountered")
                        return FetchAttemptsResult(used, attemptsExhausted = false)
                    }
                    // With 4 attempts, indices 0 to 2 wait 1, 2 and 4 seconds before the next try,
                    // and index 3 reports exhaustion so that fetchConfig can try the legacy
                    // endpoint.
                    val isLastAttempt = attemptIndex == attempts - 1
                    if (isLastAttempt) {
                        return FetchAttemptsResult(
                            success = false,
                            attemptsExhausted = true
                        )
                    }
                    delayBeforeRetry(attemptIndex)
                }

                is RemoteConfigFetchResult.ParseError -> {
                    // Unparseable responses are not retried.
                    val used = useCachedConfig("Parse error while handling config response")
                    return FetchAttemptsResult(used, attemptsExhausted = false)
                }
            }
        }
        // Treated as exhaustion, which sends fetchConfig on to the legacy endpoint.
        return FetchAttemptsResult(
            success = false,
            attemptsExhausted = true
        )
    }

    /**
     * Picks the timestamp for the primary URL in this order: 0 when there is no stored config or
     * JSON, then a positive stored updatedAt, then one parsed from the JSON, and finally the
     * current time. The last two are written back so that later requests reuse them.
     */
    private suspend fun resolveTimestampForRequest(): Long {
        val existingConfig = getCachedConfig() ?: return 0L
        val configJson = existingConfig.config ?: return 0L

        // Use updatedAt if available
        val storedUpdatedAt = existingConfig.updatedAt
        if (storedUpdatedAt != null && storedUpdatedAt > 0) {
            Log.d(TAG, "Using stored updatedAt=$storedUpdatedAt for timestamp param")
            return storedUpdatedAt
        }

        // Try to derive from config JSON
        val derivedUpdatedAt = parseUpdatedAt(configJson)
        return if (derivedUpdatedAt != null) {
            // For example, a record whose updatedAt column is 0 but whose JSON holds updatedAt
            // 1700 gets 1700 stored, and 1700 is sent.
            updateCachedConfigWithUpdatedAt(existingConfig, derivedUpdatedAt)
            Log.d(TAG, "Using cached JSON updatedAt=$derivedUpdatedAt for timestamp param")
            derivedUpdatedAt
        } else {
            // No updatedAt anywhere: backfill with the current time
            val now = System.currentTimeMillis()
            updateCachedConfigWithUpdatedAt(existingConfig, now)
            Log.d(TAG, "Backfilled updatedAt=$now for timestamp param")
            now
        }
    }

    /**
     * Checks memory first, then the DAO for this SDK's own version; a failed read is logged and
     * treated as having no config.
     */
    private suspend fun getCachedConfig(): RemoteConfig? {
        val existing = cachedConfig
        if (existing != null) {
            return existing
        }
        return try {
            val current = configDao?.getConfig(sdkVersion)
            if (current != null) {
                cachedConfig = current
            }
            current
        } catch (e: Exception) {
            Log.e(TAG, "Unable to read cached config: ${e.message}")
            null
        }
    }

    /**
     * Logs the failure and reports whether a stored config with non-null JSON exists; callers
     * return that answer as their own success value.
     */
    private suspend fun useCachedConfig(reason: String): Boolean {
        Log.e(TAG, "Config fetch failed: $reason")
        val existing = getCachedConfig()
        if (existing?.config != null) {
            return true
        }
        Log.e(TAG, "No cached config available.")
        return false
    }

    private suspend fun persistFetchedConfig(config: JsonObject): Boolean {
        // runCatching turns a non-string sdkVersion, such as an object or array, into null, so the
        // SDK's own version is used instead.
        val version = runCatching { config.get("sdkVersion")?.asString }.getOrNull() ?: sdkVersion
        // When the JSON has no updatedAt, the current time is used and also written into the JSON
        // object itself, so the stored JSON and the updatedAt column agree.
        val updatedAt =
            parseUpdatedAt(config)
                ?: System.currentTimeMillis().also { config.addProperty("updatedAt", it) }

        val newConfig = RemoteConfig(
            sdkVersion = version,
            config = config,
            timestamp = System.currentTimeMillis(),
            refreshTimeInMinutes = config.getIntOrDefault("refreshTimeInMinutes", 60),
            maxFetchRetry = config.getIntOrDefault("maxFetchRetry", 3),
            updatedAt = updatedAt
        )

        return try {
            // The insert comes first and records of every other version are dropped after it, so
            // after success only the fetched version remains.
            configDao?.insert(newConfig)
            configDao?.deleteAllConfigExcept(version)
            // The re-read picks up whatever the DAO stored; the built object is used when the DAO
            // is null or finds nothing.
            val saved = configDao?.getConfig(version) ?: newConfig
            cachedConfig = saved
            Log.d(TAG, "Config saved with updatedAt=$updatedAt")
            true
        } catch (e: Exception) {
            Log.e(TAG, "Failed to persist config: ${e.message}")
            false
        }
    }

    private suspend fun updateCachedConfigWithUpdatedAt(config: RemoteConfig?, updatedAt: Long) {
        // A null config makes this call do nothing.
        val target = config ?: return

        // Deep-copy the config JSON so the original object is not mutated.
        val oldConfigJson = target.config
        // The deep copy leaves the JSON held by the current cache unchanged. When the old JSON is
        // null, the new one is null too, and only the updatedAt column changes.
        val newConfigJson = oldConfigJson?.deepCopy() ?: oldConfigJson
        newConfigJson?.addProperty("updatedAt", updatedAt)

        val updated = target.copy(
            config = newConfigJson,
            updatedAt = updatedAt
        )
        // If the write fails, the in-memory cache keeps the old record.
        try {
            configDao?.insert(updated)
            cachedConfig = updated
            Log.d(TAG, "Backfilled updatedAt=$updatedAt for cached config")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to update cached config: ${e.message}")
        }
    }

    /**
     * attemptsExhausted is true only when network errors used up every attempt, and
     * shouldFallbackToLegacy only after a 5xx response.
     */
    private data class FetchAttemptsResult(
        val success: Boolean,
        val attemptsExhausted: Boolean,
        val shouldFallbackToLegacy: Boolean = false
    )
}
