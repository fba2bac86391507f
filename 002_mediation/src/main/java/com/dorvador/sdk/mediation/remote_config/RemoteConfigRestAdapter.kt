package com.dorvador.sdk.mediation.remote_config

import android.content.Context
import androidx.annotation.Keep
import com.google.gson.JsonObject

/**
 * Abstraction for remote config HTTP fetching.
 */
@Keep
interface RemoteConfigRestAdapter {

    /** Fetch the main SDK config payload. */
    suspend fun fetchJson(context: Context, url: String): RemoteConfigFetchResult

    /** Fetch AMZPP data. */
    suspend fun fetchJsonAmzpp(context: Context, url: String): JsonObject?

    /** Fetch targeting data. */
    suspend fun fetchJsonTargeting(context: Context, url: String): JsonObject?
}
