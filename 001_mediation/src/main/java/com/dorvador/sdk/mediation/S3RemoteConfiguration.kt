/*
 * Loads remote mediation configuration on the IO dispatcher, and skips the network when the stored
 * config is still fresh and tagged with the matching SDK version. It also fetches targeting
 * config. The cached results are exposed as strings. One RemoteConfigRestManagerImpl is built by
 * whichever fetch runs first and is then reused by both fetches and by the getters. The getters
 * therefore return null until a fetch has created it.
 */
package com.dorvador.sdk.mediation

import android.content.Context
import com.dorvador.sdk.mediation.remote_config.RemoteConfigRestAdapterImpl
import com.dorvador.sdk.mediation.remote_config.RemoteConfigRestManagerImpl
import com.dorvador.sdk.mediation.remote_config.db.RemoteConfigDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class S3RemoteConfiguration : RemoteConfiguration {

    /**
     * Null until the first fetch or fetchTargetingConfig call builds it from the context's
     * RemoteConfigDatabase.
     */
    private var restManager: RemoteConfigRestManagerImpl? = null

    override suspend fun fetch(context: Context): Boolean {
        return withContext(Dispatchers.IO) {
            val manager = restManager ?: run {
                val restAdapterImpl = RemoteConfigRestAdapterImpl
                RemoteConfigRestManagerImpl(
                    context = context,
                    remoteConfigDao = RemoteConfigDatabase.getInstance(context)
                        ?.remoteConfigDao(),
                    remoteConfigTargetingDao = RemoteConfigDatabase.getInstance(context)
                        ?.remoteConfigTargetingDao()
                ).also { restManager = it }
            }

            val config = manager.getConfig()
            // Check if we have a valid config
            if (config?.config != null && config.config.toString().isNotEmpty()) {
                // refreshTime is in minutes. For example, the default 180 becomes 180 * 60 * 1000
                // = 10,800,000 ms in the check below.
                val refreshInterval = config.refreshTime ?: 180
                // Calculate the time elapsed since the last update
                val currentTime = System.currentTimeMillis()
                val lastUpdateTimestamp = config.timestamp
                // With a config stored one hour ago and refreshTime 180, the elapsed 3,600,000 ms
                // is within 10,800,000 ms. If the version also matches, true is returned without
                // fetching.
                val timeElapsed = currentTime - lastUpdateTimestamp

                // Check if enough time has passed to trigger an update
                if (timeElapsed <= refreshInterval * 60 * 1000 && config.sdkVersion == "2.3.7_lite") {
                    // Config did not expire
                    // SDK version is matching our remote config, no need to update
                    return@withContext true
                }
            }
            // This is reached when the config is missing, empty, expired or from another SDK
            // version. The retry count comes from the stored config, or 3 if there is none.
            val maxFetchRetry = config?.maxFetchRetry ?: 3

            manager.fetchConfig(context, maxFetchRetry)
        }
    }

    override suspend fun fetchTargetingConfig(context: Context): Boolean {
        return withContext(Dispatchers.IO) {
            val manager = restManager ?: run {
                val restAdapterImpl = RemoteConfigRestAdapterImpl
                RemoteConfigRestManagerImpl(
                    context = context,
                    remoteConfigDao = RemoteConfigDatabase.getInstance(context)
                        ?.remoteConfigDao(),
                    remoteConfigTargetingDao = RemoteConfigDatabase.getInstance(context)
                        ?.remoteConfigTargetingDao()
                ).also { restManager = it }
            }
            manager.fetchConfigTargeting(context)
        }
    }

    private suspend fun clearTargetingConfig() {
        withContext(Dispatchers.IO) {
            restManager?.clearTargetingConfig()
        }
    }

    /**
     * This is the stored config value as text. It is null if no manager exists yet or nothing is
     * cached.
     */
    override fun getConfigUrl(): String? {
        return restManager?.cachedConfig?.config?.toString()
    }

    override fun getConfigKey(): String? {
        return restManager?.cachedTargeting?.config?.toString()
    }
}
