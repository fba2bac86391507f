/*
 * Sets out how three kinds of remote config are fetched, held and cleared: RemoteConfig,
 * RemoteConfigAmazon and RemoteConfigTargeting, each with a cached property. Only the main fetch
 * takes a remaining fetch count.
 */
package com.dorvador.sdk.mediation.remote_config

import android.content.Context

import com.dorvador.sdk.mediation.remote_config.db.RemoteConfig
import com.dorvador.sdk.mediation.remote_config.db.RemoteConfigAmazon
import com.dorvador.sdk.mediation.remote_config.db.RemoteConfigTargeting

interface RemoteConfigRestManager {
    suspend fun fetchConfig(context: Context, remainingFetchCount: Int): Boolean
    suspend fun getConfig(): RemoteConfig?
    val remoteConfig: RemoteConfig?

    suspend fun fetchConfigAmzpp(context: Context)
    suspend fun clearAmazonConfig()
    val configAmzpp: RemoteConfigAmazon?

    suspend fun fetchConfigTargeting(context: Context): Boolean
    suspend fun clearTargetingConfig()
    val configTargeting: RemoteConfigTargeting?
}
