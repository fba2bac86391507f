/*
 * Fetches three remote JSON configs (main, Amazon and targeting) through the REST adapter, stores
 * each through its DAO and keeps a volatile in-memory copy of each. For the main config,
 * fetchConfig calls performFetchAttempts, which calls restAdapter.fetchJson and hands a good body
 * to persistFetchedConfig. On failure, useCachedConfig reports whether a stored config can stand
 * in. The primary URL carries a timestamp from resolveTimestampForRequest and a fresh random cache
 * buster. The legacy URL is tried once, after a 5xx response or after network retries run out.
 * getConfig loads stored rows into the in-memory fields, which the remoteConfig, configAmzpp and
 * configTargeting properties only read.
 */
package com.dorvador.sdk.mediation.remote_config

import android.content.Context
import android.util.Log
import com.dorvador.sdk.mediation.createConfigUrTargeting
import com.dorvador.sdk.mediation.createConfigUrl
import com.dorvador.sdk.mediation.createConfigUrlAmazon
import com.dorvador.sdk.mediation.createLegacyConfigUrl
import com.dorvador.sdk.mediation.getBuildVersion
import com.dorvador.sdk.mediation.remote_config.db.RemoteConfig
import com.dorvador.sdk.mediation.remote_config.db.RemoteConfigAmazon
import com.dorvador.sdk.mediation.remote_config.db.RemoteConfigAmazonDao
import com.dorvador.sdk.mediation.remote_config.db.RemoteConfigDao
import com.dorvador.sdk.mediation.remote_config.db.RemoteConfigDatabase
import com.dorvador.sdk.mediation.remote_config.db.RemoteConfigTargeting
import com.dorvador.sdk.mediation.remote_config.db.RemoteConfigTargetingDao
import com.dorvador.sdk.mediation.util.log
import com.google.gson.JsonObject
import kotlinx.coroutines.delay
import kotlin.random.Random

/**
 * Each DAO defaults to one taken from the shared database instance. If getInstance returns null,
 * the DAO is null and every database step below is skipped through the safe calls.
 */
class RemoteConfigRestManagerImpl(
    private val context: Context,
    private val restAdapter: RemoteConfigRestAdapter,
    private val dao: RemoteConfigDao? = RemoteConfigDatabase.getInstance(context)?.remoteConfigDao(),
    private val amzdao: RemoteConfigAmazonDao? = RemoteConfigDatabase.getInstance(context)?.remoteConfigAmazonDao(),
    private val targetingdao: RemoteConfigTargetingDao? = RemoteConfigDatabase.getInstance(context)?.remoteConfigTargetingDao()
) : RemoteConfigRestManager {

    /**
     * Keys the main config row: reads use it, and a successful save deletes rows stored under any
     * other version.
     */
    val sdkVersion: String = getBuildVersion()

    /**
     * Volatile so that a value written on one coroutine thread is seen by readers of remoteConfig
     * on another.
     */
    @Volatile
    private var cachedContent: RemoteConfig? = null

    @Volatile
    private var amazonCachedContent: RemoteConfigAmazon? = null

    @Volatile
    private var targetingCachedContent: RemoteConfigTargeting? = null

    override suspend fun fetchConfig(
        context: Context,
        remainingFetchCount: Int
    ): Boolean {
        // remainingFetchCount counts retries, so the total is retries plus one. For example, 2
        // gives 3 attempts, and a negative count gives 1.
        val totalAttempts = remainingFetchCount.coerceAtLeast(0) + 1
        val firstAttemptResult = performFetchAttempts(context, totalAttempts, useLegacyUrl = false)
        if (firstAttemptResult.success) return true

        // A 5xx response ends the primary loop at once, so the legacy URL gets one try before any
        // further primary retry. The cache is consulted only if that try also fails.
        if (firstAttemptResult.shouldFallbackToLegacy) {
            Log.d(TAG, "Server error encountered. Triggering immediate legacy fallback.")
            val legacyResult = performFetchAttempts(context, attemptCount = 1, useLegacyUrl = true)
            if (legacyResult.success) return true
            return useCachedConfig("Legacy fallback fetch failed after server error")
        }

        // Set only when every primary attempt ended in a non-SSL network error. The cache has not
        // been checked yet on this path.
        if (firstAttemptResult.attemptsExhausted) {
            Log.d(TAG, "Primary fetch attempts exhausted. Triggering legacy fallback.")
            val legacyResult = performFetchAttempts(context, attemptCount = 1, useLegacyUrl = true)
            if (legacyResult.success) return true
            return useCachedConfig("Legacy fallback fetch failed")
        }

        // Reached when performFetchAttempts already checked the cache after a non-retryable
        // failure and found nothing usable.
        return false
    }

    /**
     * Overwrites each in-memory field only when the DAO returns a row, so a missing row leaves an
     * earlier cached value in place.
     */
    override suspend fun getConfig(): RemoteConfig? {
        val config = dao?.getConfig(sdkVersion)
        if (config != null) {
            cachedContent = config
        }
        amzdao?.getConfig()?.let { amazonCachedContent = it }
        targetingdao?.getConfig()?.let { targetingCachedContent = it }

        return config
    }

    /**
     * Returns only the in-memory copy. It stays null until getConfig, a successful fetch or
     * getCachedConfig fills it.
     */
    override val remoteConfig: RemoteConfig?
        get() = cachedContent

    override suspend fun fetchConfigAmzpp(
        context: Context,
    ) {
        // An empty URL means there is nothing to fetch, and the method returns without touching
        // storage.
        val url = createConfigUrlAmazon(context)
        if (url.isNotEmpty()) {
            val configJson = restAdapter.fetchJsonAmzpp(context, url) ?: return
            // Always written with id 1L. Whether an existing row is replaced depends on the DAO's
            // insert strategy.
            amzdao?.insert(
                RemoteConfigAmazon(
                    id = 1L,
                    config = configJson,
                    timestamp = System.currentTimeMillis()
                )
            )

            // Re-read from the DAO rather than reusing the built object, so with no DAO the Amazon
            // cache becomes null.
            amazonCachedContent = amzdao?.getConfig()
            "Amazon Config Fetched".log()
        }
    }

    /**
     * The in-memory copy is cleared only when the delete did not throw, which keeps memory and
     * storage in step.
     */
    override suspend fun clearAmazonConfig() {
        try {
            amzdao?.delete()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to clear Amazon config: ${e.message}")
            return
        }
        amazonCachedContent = null
    }

    override val configAmzpp: RemoteConfigAmazon?
        get() = amazonCachedContent

    override suspend fun fetchConfigTargeting(
        context: Context,
    ): Boolean {
        // Uses 0 when no targeting config is cached yet. The value is passed to the URL builder.
        val timestamp = targetingCachedContent?.timestamp ?: 0L
        val cacheBuster = generateCacheBuster()
        val url = createConfigUrTargeting(context, timestamp, cacheBuster)
        if (url.isNotEmpty()) {
            val configJson = restAdapter.fetchJsonTargeting(context, url) ?: return false
            // The stored timestamp is the JSON's own updatedAt, or 0 if it is absent, not the
            // local clock. The next request therefore sends that value.
            targetingdao?.insert(
                RemoteConfigTargeting(
                    id = 1L,
                    config = configJson,
                    timestamp = configJson.getUpdatedAtValue() ?: 0L
                )
            )
            targetingCachedContent = targetingdao?.getConfig()
            "Targeting Config Fetched $configJson".log()
            return true
        }
        return false
    }

    override suspend fun clearTargetingConfig() {
        try {
            targetingdao?.delete()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to clear Targeting config: ${e.message}")
            return
        }
        targetingCachedContent = null
    }

    override val configTargeting: RemoteConfigTargeting?
        get() = targetingCachedContent

    private suspend fun performFetchAttempts(
        context: Context,
        attemptCount: Int,
        useLegacyUrl: Boolean
    ): FetchAttemptsResult {
        // Clamped so the loop always runs at least once.
        val totalAttempts = attemptCount.coerceAtLeast(1)
        var attemptsExhausted = true
        // Resolved once before the loop, so every retry sends the same timestamp. The legacy URL
        // takes no timestamp.
        val timestamp = if (useLegacyUrl) {
            0L
        } else {
            resolveTimestampForRequest()
        }

        repeat(totalAttempts) { attemptIndex ->
            val cacheBust = if (useLegacyUrl) "" else generateCacheBuster()
            val url = if (useLegacyUrl) {
                createLegacyConfigUrl(context)
            } else {
                createConfigUrl(context, timestamp, cacheBust)
            }
            Log.e(TAG, "Fetch attempt ${attemptIndex + 1}/$totalAttempts legacy=$useLegacyUrl url=$url")

            when (val result = restAdapter.fetchJson(context, url)) {
                is RemoteConfigFetchResult.Success -> {
                    val body = result.config
                    // A success with an empty or null body is not stored. The result then depends
                    // on whether a stored config exists.
                    if (!result.isBodyEmpty && body != null) {
                        val persisted = persistFetchedConfig(body)
                        // The result is success only if saving the body worked.
                        return FetchAttemptsResult(success = persisted, attemptsExhausted = false)
                    }
                    return FetchAttemptsResult(
                        success = useCachedConfig("HTTP ${result.statusCode} returned no body"),
                        attemptsExhausted = false
                    )
                }

                is RemoteConfigFetchResult.HttpError -> {
                    Log.e(TAG, "HTTP error ${result.statusCode} while fetching remote config")
                    when {
                        // A 4xx response is not retried. The answer is whatever the cache can
                        // supply.
                        result.statusCode in 400..499 -> {
                            Log.e(
                                TAG,
                                "HTTP ${result.statusCode} received. Re-check package name and SDK version."
                            )
                            return FetchAttemptsResult(
                                success = useCachedConfig("Non-retryable HTTP ${result.statusCode} response encountered"),
                                attemptsExhausted = false
                            )
                        }

                        // No cache check happens here. fetchConfig tries the legacy URL first and
                        // falls back to the cache only if that fails.
                        result.statusCode in 500..599 -> {
                            Log.w(
                                TAG,
                                "HTTP ${result.statusCode} server error. Will switch to legacy URL."
                            )
                            return FetchAttemptsResult(
                                success = false,
                                attemptsExhausted = false,
                                shouldFallbackToLegacy = true
                            )
                        }

                        else -> return FetchAttemptsResult(
                            success = useCachedConfig("HTTP error ${result.statusCode}"),
                            attemptsExhausted = false
                        )
                    }
                }

                is RemoteConfigFetchResult.NetworkError -> {
                    Log.e(
                        TAG,
                        "Network error while fetching config: ${result.throwable::class.java.simpleName} - ${result.throwable.message}"
                    )
                    // SSL failures are not retried, since a repeat would be expected to fail the
                    // same way.
                    if (result.isSslError) {
                        return FetchAttemptsResult(
                            success = useCachedConfig("SSL error encountered"),
                            attemptsExhausted = false
                        )
                    }
                    // With 3 total attempts, indices 0 and 1 wait and retry, and index 2 returns
                    // attemptsExhausted.
                    val isLastAttempt = attemptIndex == totalAttempts - 1
                    if (isLastAttempt) {
                        return FetchAttemptsResult(
                            success = false,
                            attemptsExhausted = true
                        )
                    }
                    // statusCode is null, so there is no 429 doubling. The waits are 1000 ms, then
                    // 2000 ms.
                    delayWithBackoff(attemptIndex, statusCode = null)
                }

                is RemoteConfigFetchResult.ParseError -> {
                    // A body that cannot be parsed is not retried.
                    return FetchAttemptsResult(
                        success = useCachedConfig("Parse error while handling config response"),
                        attemptsExhausted = false
                    )
                }
            }

        }

        return FetchAttemptsResult(success = false, attemptsExhausted = attemptsExhausted)
    }

    /**
     * Priority order: a positive stored updatedAt, then updatedAt read from the cached JSON, then
     * the current time. It returns 0 when there is no cached config or its JSON is null.
     */
    private suspend fun resolveTimestampForRequest(): Long {
        val cached = getCachedConfig() ?: return 0L
        val configJson = cached.config ?: return 0L

        val storedUpdatedAt = cached.updatedAt
        if (storedUpdatedAt != null && storedUpdatedAt > 0) {
            Log.d(TAG, "Using stored updatedAt=$storedUpdatedAt for timestamp param")
            return storedUpdatedAt
        }

        // The JSON value is written back to the row so later calls find it in the stored field
        // directly.
        val jsonUpdatedAt = configJson.getUpdatedAtValue()
        if (jsonUpdatedAt != null) {
            updateCachedConfigWithUpdatedAt(cached, jsonUpdatedAt)
            Log.d(TAG, "Using cached JSON updatedAt=$jsonUpdatedAt for timestamp param")
            return jsonUpdatedAt
        }

        // With no updatedAt anywhere, the current time is saved and sent, and it becomes the
        // stored value for later requests.
        val fallbackTimestamp = System.currentTimeMillis()
        updateCachedConfigWithUpdatedAt(cached, fallbackTimestamp)
        Log.d(TAG, "Backfilled updatedAt=$fallbackTimestamp for timestamp param")
        return fallbackTimestamp
    }

    /**
     * Memory is checked first, then the DAO. A read exception is logged and treated as no cache.
     */
    private suspend fun getCachedConfig(): RemoteConfig? {
        cachedContent?.let { return it }
        return try {
            dao?.getConfig(sdkVersion)?.also { cachedContent = it }
        } catch (e: Exception) {
            Log.e(TAG, "Unable to read cached config: ${e.message}")
            null
        }
    }

    /**
     * Returns true when a stored config with JSON exists, so callers count a failed fetch as
     * success and keep the old data.
     */
    private suspend fun useCachedConfig(reason: String): Boolean {
        Log.e(TAG, "Config fetch failed: $reason")
        return if (getCachedConfig()?.config != null) {
            true
        } else {
            Log.e(TAG, "No cached config available.")
            false
        }
    }

    private suspend fun persistFetchedConfig(config: JsonObject): Boolean {
        // A missing updatedAt is added to the passed JSON itself, so the stored JSON and the
        // updatedAt column hold the same value.
        val updatedAtValue = config.getUpdatedAtValue() ?: System.currentTimeMillis().also {
            config.addProperty("updatedAt", it)
        }
        // refreshTime and maxFetchRetry come from the JSON, defaulting to 60 and 3 when absent.
        val configToStore = RemoteConfig(
            sdkVersion = sdkVersion,
            config = config,
            timestamp = System.currentTimeMillis(),
            refreshTime = config.getIntOrDefault(
                "refreshTimeInMinutes",
                DEFAULT_REFRESH_TIME_MINUTES
            ),
            maxFetchRetry = config.getIntOrDefault(
                "maxFetchRetry",
                DEFAULT_MAX_FETCH_RETRY
            ),
            updatedAt = updatedAtValue
        )

        return try {
            // Insert first, then remove other SDK versions' rows, then read back the stored row.
            // With no DAO, the built object is cached and the method still returns true.
            val stored = dao?.let { storedDao ->
                storedDao.insert(configToStore)
                storedDao.deleteAllConfigExcept(sdkVersion)
                storedDao.getConfig(sdkVersion)
            } ?: configToStore
            cachedContent = stored
            Log.d(TAG, "Config saved with updatedAt=$updatedAtValue")
            true
        } catch (e: Exception) {
            Log.e(TAG, "Failed to persist config: ${e.message}")
            false
        }
    }

    private suspend fun updateCachedConfigWithUpdatedAt(
        existingConfig: RemoteConfig?,
        updatedAt: Long
    ) {
        if (existingConfig == null) return
        val originalJson = existingConfig.config
        // Deep-copied so the JSON inside existingConfig, which may be the cached object, is not
        // changed before the write succeeds.
        val mutatedJson = (originalJson?.deepCopy() ?: originalJson)?.apply {
            addProperty("updatedAt", updatedAt)
        }
        val updatedConfig = existingConfig.copy(
            config = mutatedJson,
            updatedAt = updatedAt
        )
        try {
            dao?.insert(updatedConfig)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to update cached config: ${e.message}")
            return
        }
        // The in-memory copy is replaced only after the insert succeeded.
        cachedContent = updatedConfig
        Log.d(TAG, "Backfilled updatedAt=$updatedAt for cached config")
    }


    private suspend fun delayWithBackoff(attemptIndex: Int, statusCode: Int?) {
        // The delay doubles per attempt, as 1000 shifted left by the index: index 0 gives 1000 ms,
        // 1 gives 2000 ms and 2 gives 4000 ms. A 429 status doubles it again.
        val baseDelay = INITIAL_BACKOFF_MS shl attemptIndex
        val adjustedDelay = if (statusCode == 429) baseDelay * 2 else baseDelay
        Log.d(
            TAG,
            "Delaying ${adjustedDelay}ms before retry (status=$statusCode)"
        )
        delay(adjustedDelay)
    }

    /**
     * Builds 8 characters, each drawn uniformly from the 62-character pool.
     */
    private fun generateCacheBuster(): String {
        val builder = StringBuilder(CACHE_BUSTER_LENGTH)
        repeat(CACHE_BUSTER_LENGTH) {
            val index = Random.nextInt(CACHE_BUSTER_CHAR_POOL.size)
            builder.append(CACHE_BUSTER_CHAR_POOL[index])
        }
        return builder.toString()
    }
/**
 * success is the caller's final answer. attemptsExhausted marks running out of network retries,
 * and shouldFallbackToLegacy marks a 5xx response.
 */
private data class FetchAttemptsResult(
        val success: Boolean,
        val attemptsExhausted: Boolean,
        val shouldFallbackToLegacy: Boolean = false
    )

    /**
     * Defaults apply when the fetched JSON lacks the field. INITIAL_BACKOFF_MS is the first retry
     * wait.
     */
    companion object {
        private const val DEFAULT_MAX_FETCH_RETRY = 3
        private const val DEFAULT_REFRESH_TIME_MINUTES = 60
        private const val INITIAL_BACKOFF_MS = 1_000L
        private const val CACHE_BUSTER_LENGTH = 8
        private val CACHE_BUSTER_CHAR_POOL = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray()

        private const val TAG = "RemoteConfigRestManager"
    }

}
