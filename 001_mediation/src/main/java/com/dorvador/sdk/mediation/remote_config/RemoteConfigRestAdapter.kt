/*
 * Contract for fetching remote config: one call returns a detailed result, the other only the
 * decoded object or null.
 */
package com.dorvador.sdk.mediation.remote_config

import android.content.Context
import androidx.annotation.Keep
import com.google.gson.JsonObject

@Keep
internal interface RemoteConfigRestAdapter {
    suspend fun fetchJson(context: Context, url: String): RemoteConfigFetchResult

    suspend fun fetchJsonTargeting(context: Context, url: String): JsonObject?
}
