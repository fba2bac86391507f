/*
 * Models each outcome of one config fetch so callers can branch exhaustively: decoded success,
 * non-2xx HTTP, an I/O failure flagged when it is SSL, or an undecodable payload.
 */
package com.dorvador.sdk.mediation.remote_config

import androidx.annotation.Keep
import com.google.gson.JsonObject
import java.io.IOException

@Keep
sealed class RemoteConfigFetchResult {

    data class Success(
        val statusCode: Int, val config: JsonObject?, val isBodyEmpty: Boolean = false
    ) : RemoteConfigFetchResult()

    data class HttpError(
        val statusCode: Int, val errorBody: String?
    ) : RemoteConfigFetchResult()

    data class NetworkError(
        val throwable: IOException, val isSslError: Boolean = false
    ) : RemoteConfigFetchResult()

    /**
     * statusCode is null when the failure happened before any response was read.
     */
    data class ParseError(val statusCode: Int? = null) : RemoteConfigFetchResult()
}
