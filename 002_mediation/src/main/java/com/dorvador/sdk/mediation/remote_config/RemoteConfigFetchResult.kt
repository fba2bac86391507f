package com.dorvador.sdk.mediation.remote_config

import androidx.annotation.Keep
import com.google.gson.JsonObject

/**
 * Describes the outcome of a remote config fetch.
 */
@Keep
sealed class RemoteConfigFetchResult {

    /** Successful response; config may be null. */
    data class Success(
        val statusCode: Int,
        val config: JsonObject?,
        val isBodyEmpty: Boolean
    ) : RemoteConfigFetchResult()

    /** Server responded with an error status. */
    data class HttpError(
        val statusCode: Int,
        val errorBody: String? = null
    ) : RemoteConfigFetchResult()

    /** Body parsing failed. */
    data class ParseError(val statusCode: Int?) : RemoteConfigFetchResult()

    /** Network layer issue, optionally flagged as an SSL error. */
    data class NetworkError(
        val throwable: Throwable,
        val isSslError: Boolean = false
    ) : RemoteConfigFetchResult()
}
