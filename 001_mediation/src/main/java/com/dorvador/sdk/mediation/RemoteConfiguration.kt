package com.dorvador.sdk.mediation

import android.content.Context

/**
 * The interface for Remote config.
 * provide the request configuration.
 * */
interface RemoteConfiguration {
    /**
     * returns the config url.
     * */
    val configUrl: String
    /**
     * returns the key for the app config.
     * */
    val configKey: String
    /**
     * loads the remote config.
     * */
    suspend fun loadConfig(context: Context) : Any
    /**
     * fetches the remote config.
     * */
    suspend fun fetchConfig(context: Context) : Any
}
