/*
 * Provides remote configuration through one lazily created RemoteConfigRestManager, cached in
 * remoteConfig and shared by the main, Amazon and targeting configurations. Fetch and clear calls
 * run on Dispatchers.IO, and the getters read whatever the manager holds at that moment. Only
 * fetch, fetchAmazonConfig and fetchTargetingConfig create the manager, so getters and clears
 * called before any of them find no manager.
 */
package com.dorvador.sdk.mediation

import android.content.Context

import com.dorvador.sdk.mediation.remote_config.RemoteConfigRestAdapterImpl
import com.dorvador.sdk.mediation.remote_config.RemoteConfigRestManager
import com.dorvador.sdk.mediation.remote_config.RemoteConfigRestManagerImpl

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class S3RemoteConfiguration: RemoteConfiguration {

    private var remoteConfig: RemoteConfigRestManager? = null
    private val DEFAULT_MAX_FETCH_COUNT = 3

    private fun getOrCreateRemoteManager(context: Context): RemoteConfigRestManager {
        // Returns the cached manager if there is one; otherwise builds one from the context of
        // this first call and stores it, so contexts passed to later calls are not used.
        return remoteConfig ?: run { RemoteConfigRestManagerImpl(context, restAdapter = RemoteConfigRestAdapterImpl) }.also { remoteConfig = it }
    }

    override suspend fun fetch(context: Context): Boolean {
        return withContext(Dispatchers.IO) {
            val remoteManager = getOrCreateRemoteManager(context)
            val remoteResponse = remoteManager.getConfig()
            // Skips the network and returns true only when the cached response has a non-empty
            // config, checkRefreshTime returns false and sdkVersion equals the fixed string; any
            // other case, including a null response, fetches.
            when {
                //если версия SDK не совпадает с response
                //получаем последний SDK конфиг с сервера
                remoteResponse?.config != null && remoteResponse.config.toString().isNotEmpty() &&
                        checkRefreshTime(remoteResponse.refreshTime, remoteResponse.timestamp).not() &&
                        remoteResponse.sdkVersion == "2.3.7" -> return@withContext true
                else -> {
                    // A null response, or a response without maxFetchRetry, falls back to 3
                    // attempts.
                    val maxFetchRetry = remoteResponse?.maxFetchRetry ?: DEFAULT_MAX_FETCH_COUNT
                    return@withContext remoteManager.fetchConfig(context, maxFetchRetry)
                }
            }
        }
    }

    /**
     * With no manager or no config, toString() on the null chain returns the text "null".
     */
    override fun getString(): String = remoteConfig?.remoteConfig?.config.toString()

    override fun getStringAmzpp(): String = remoteConfig?.configAmzpp?.config.toString()

    override suspend fun fetchAmazonConfig(context: Context) {
        withContext(Dispatchers.IO) {
            val remoteManager = getOrCreateRemoteManager(context)
            remoteManager.fetchConfigAmzpp(context)
        }
    }

    override suspend fun clearAmazonConfig() {
        withContext(Dispatchers.IO) {
            remoteConfig?.clearAmazonConfig()
        }
    }

    override fun getStringTargeting(): String = remoteConfig?.configTargeting?.config.toString()

    override suspend fun fetchTargetingConfig(context: Context): Boolean {
        return withContext(Dispatchers.IO) {
            val remoteManager = getOrCreateRemoteManager(context)
            remoteManager.fetchConfigTargeting(context)
        }
    }

    override suspend fun clearTargetingConfig() {
        withContext(Dispatchers.IO) {
            remoteConfig?.clearTargetingConfig()
        }
    }
}
