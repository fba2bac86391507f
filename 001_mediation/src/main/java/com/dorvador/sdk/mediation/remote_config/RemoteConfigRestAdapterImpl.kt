/*
 * Fetches an encoded config over HTTP through a lazily built Retrofit service and decodes it with
 * EncryptionUtil. fetchJson sorts each outcome into a RemoteConfigFetchResult: HTTP failures,
 * empty bodies, decode errors and each I/O exception kind. Coroutine cancellation is rethrown.
 * fetchJsonTargeting makes the same request and decoding but reduces failures to null after
 * logging them. Both calls share one client and its timeout and retry settings.
 */
package com.dorvador.sdk.mediation.remote_config

import android.content.Context
import android.util.Log
import com.dorvador.sdk.mediation.internal.EncryptionUtils
import com.google.gson.JsonObject
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLException
import kotlin.coroutines.cancellation.CancellationException
import okhttp3.OkHttpClient
import retrofit2.Retrofit

internal object RemoteConfigRestAdapterImpl : RemoteConfigRestAdapter {

    private const val LOG_TAG = "RemoteConfigRestAdapter"

    /**
     * Built once on first use. Connect, read and write each time out after 10 seconds, and OkHttp
     * retries failed connections.
     */
    private val restApi by lazy {
        val client = OkHttpClient.Builder().connectTimeout(
            10000L, TimeUnit.MILLISECONDS
        ).readTimeout(
            10000L, TimeUnit.MILLISECONDS
        ).writeTimeout(
            10000L, TimeUnit.MILLISECONDS
        ).retryOnConnectionFailure(
            true
        ).build()

        // Retrofit requires a base URL. An absolute url passed to fetchJsonFromUrl replaces it,
        // while a relative one resolves against it.
        val retrofit = Retrofit.Builder()
            .baseUrl("https://storage.googleapis.com/")
            .client(client)
            .build()
        retrofit.create(RemoteConfigApiService::class.java)
    }

    override suspend fun fetchJson(
        context: Context,
        url: String,
    ): RemoteConfigFetchResult {
        // Reading a body with string() can also throw IOException, which lands in the network
        // branches below.
        return try {
            val response = restApi.fetchJsonFromUrl(url)
            val code = response.code()
            // Non-2xx codes such as 404 become HttpError, carrying the error body text, which may
            // be null.
            if (!response.isSuccessful) {
                val errorBody = response.errorBody()?.string()
                Log.e(
                    LOG_TAG,
                    "Failed to fetch JSON. code=$code error=$errorBody"
                )
                return RemoteConfigFetchResult.HttpError(code, errorBody)
            }
            val encodedData = response.body()?.string()
            // A successful response with a missing or empty body is reported as success with no
            // config, so callers must check isBodyEmpty before using config.
            if (encodedData.isNullOrEmpty()) {
                Log.d(LOG_TAG, "Response body is empty for code=$code")
                return RemoteConfigFetchResult.Success(
                    statusCode = code,
                    config = null,
                    isBodyEmpty = true
                )
            }
            // This inner catch keeps the status code: bad Base64, corrupt deflate data or
            // non-object JSON all become ParseError(code).
            return try {
                EncryptionUtils.checkContext(context)
                val config = EncryptionUtil.decodeConfig(encodedData)
                RemoteConfigFetchResult.Success(statusCode = code, config = config)
            } catch (e: Exception) {
                Log.e(
                    LOG_TAG,
                    "Error decrypting or decompressing config: ${e.javaClass.simpleName} - ${e.message}"
                )
                RemoteConfigFetchResult.ParseError(statusCode = code)
            }
        } catch (e: SSLException) {
            // SSLException is itself an IOException, so its catch must stay ahead of the
            // IOException catch for isSslError to be set.
            Log.e(LOG_TAG, "SSL exception: ${e.message}")
            return RemoteConfigFetchResult.NetworkError(e, isSslError = true)
        } catch (e: SocketTimeoutException) {
            Log.e(LOG_TAG, "SocketTimeoutException: ${e.message}")
            return RemoteConfigFetchResult.NetworkError(e)
        } catch (e: UnknownHostException) {
            Log.e(LOG_TAG, "UnknownHostException: ${e.message}")
            return RemoteConfigFetchResult.NetworkError(e)
        } catch (e: ConnectException) {
            Log.e(LOG_TAG, "ConnectException: ${e.message}")
            return RemoteConfigFetchResult.NetworkError(e)
        } catch (e: IOException) {
            Log.e(LOG_TAG, "IOException: ${e.message}")
            return RemoteConfigFetchResult.NetworkError(e)
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the calling coroutine is not swallowed by the general
            // Exception branch.
            throw e
        } catch (e: Exception) {
            Log.e(
                LOG_TAG,
                "Unexpected exception during config fetch: ${e.javaClass.simpleName} - ${e.message}"
            )
            // No response was read, so no status code is attached.
            return RemoteConfigFetchResult.ParseError()
        }
    }

    /**
     * Makes the same request and decoding as fetchJson, but HTTP errors, empty bodies, decode
     * failures and all exceptions except cancellation yield null. SSL and other I/O errors fall
     * into the general catch.
     */
    override suspend fun fetchJsonTargeting(context: Context, url: String): JsonObject? {
        try {
            val response = restApi.fetchJsonFromUrl(url)
            if (!response.isSuccessful) {
                val errorBody = response.errorBody()?.string()
                Log.e(LOG_TAG, "Failed to fetch JSON: $errorBody")
                return null
            }
            val encodedData = response.body()?.string()

            if (encodedData.isNullOrEmpty()) {
                Log.e(LOG_TAG, "Response body is null")
                return null
            }

            return try {
                EncryptionUtils.checkContext(context)
                EncryptionUtil.decodeConfig(encodedData)
            } catch (e: Exception) {
                Log.d(LOG_TAG, "Error decrypting or decompressing config: ${e.message}")
                null
            }

        } catch (e: SocketTimeoutException) {
            Log.d(LOG_TAG, "SocketTimeoutException: ${e.message}")
            return null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.d(LOG_TAG, "Exception: ${e.message}")
            return null
        }
    }
}
