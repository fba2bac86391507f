/*
 * Fetches remote config payloads over HTTP and turns the encrypted response body into a Gson
 * JsonObject. All three fetch methods share one Retrofit service, built on first use, and call the
 * same fetchJsonFromUrl endpoint. Each reads the body as text, then passes it with the key from
 * EncryptionUtils.getSecretKey to EncryptionUtil.decryptAndDecompress. fetchJson reports each
 * outcome as a RemoteConfigFetchResult, while fetchJsonAmzpp and fetchJsonTargeting turn every
 * failure into null. Each method rethrows coroutine cancellation instead of turning it into a
 * result.
 */
package com.dorvador.sdk.mediation.remote_config

import android.content.Context
import android.util.Log

import com.dorvador.sdk.mediation.internal.EncryptionUtils
import com.google.gson.JsonObject

import java.net.SocketTimeoutException

import retrofit2.Retrofit

/**
 * Implementation of [RemoteConfigRestAdapter] that uses Retrofit to perform HTTP calls.
 * 
 * This class uses a lazily created Retrofit service.
 */
object RemoteConfigRestAdapterImpl : RemoteConfigRestAdapter {

    private val TAG = "RemoteConfigRestAdapter"
    private val BASE_URL = "https://storage.googleapis.com/"

    /**
     * The Retrofit service is not built until restApi is first read, so loading this object does
     * no network setup; Kotlin's lazy is synchronized by default, so concurrent first calls share
     * one instance.
     */
    private val restApiDelegate = lazy {
        Retrofit.Builder().baseUrl(BASE_URL).build().create(RemoteConfigApiService::class.java)
    }
    private val restApi: RemoteConfigApiService by restApiDelegate

    /**
     * Fetches remote config JSON from the provided URL, performs comprehensive error handling,
     * and returns a [RemoteConfigFetchResult] describing the outcome.
     */
    override suspend fun fetchJson(context: Context, url: String): RemoteConfigFetchResult {
        return try {
            val response = restApi.fetchJsonFromUrl(url)
            val code: Int = response.code()

            // Any status outside 200..299 ends here as HttpError with the code and the error body
            // text; for example, a 404 gives HttpError(404, body) without reaching decryption.
            if (!response.isSuccessful) {
                val errorBody = response.errorBody()?.string()
                Log.e(TAG, "Failed to fetch JSON. code=$code error=$errorBody")
                return RemoteConfigFetchResult.HttpError(code, errorBody)
            }

            val encryptedData: String? = response.body()?.string()
            // A successful but null or zero-length body still counts as Success, with config null
            // and isBodyEmpty true, so callers can tell an empty file apart from a failed decrypt.
            if (encryptedData.isNullOrEmpty()) {
                Log.d(TAG, "Response body is empty for code=$code")
                return RemoteConfigFetchResult.Success(statusCode = code, config = null, isBodyEmpty = true)
            }

            // Decryption has its own try so that a failure here keeps the HTTP code: a 200 with an
            // undecodable body yields ParseError(200), not a network error. If decryption returns
            // null, the result is Success with a null config and isBodyEmpty false.
            try {
                val secretKey: String = EncryptionUtils.getSecretKey(context)
                val json: JsonObject? = EncryptionUtil.decryptAndDecompress(encryptedData, secretKey)
                RemoteConfigFetchResult.Success(statusCode = code, config = json, isBodyEmpty = false)
            } catch (e: Exception) {
                Log.e(TAG, "Error decrypting or decompressing config: ${e::class.java.simpleName} - ${e.message}")
                RemoteConfigFetchResult.ParseError(code)
            }
        } catch (e: javax.net.ssl.SSLException) {
            Log.e(TAG, "SSL exception: ${e.message}")
            RemoteConfigFetchResult.NetworkError(e, isSslError = true)
        } catch (e: java.net.SocketTimeoutException) {
            Log.e(TAG, "SocketTimeoutException: ${e.message}")
            RemoteConfigFetchResult.NetworkError(e)
        } catch (e: java.net.UnknownHostException) {
            Log.e(TAG, "UnknownHostException: ${e.message}")
            RemoteConfigFetchResult.NetworkError(e)
        } catch (e: java.net.ConnectException) {
            Log.e(TAG, "ConnectException: ${e.message}")
            RemoteConfigFetchResult.NetworkError(e)
        } catch (e: java.io.IOException) {
            Log.e(TAG, "IOException: ${e.message}")
            RemoteConfigFetchResult.NetworkError(e)
        } catch (e: kotlin.coroutines.cancellation.CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Unexpected exception during config fetch: ${e::class.java.simpleName} - ${e.message}")
            // The status code is out of scope here, so any other exception is reported as
            // ParseError with a null code.
            RemoteConfigFetchResult.ParseError(null)
        }
    }

    /**
     * Fetches a JSON object from the given URL using Retrofit.
     *
     * @param url The URL to fetch the JSON object from.
     * @return The fetched JSON object or null if the request fails.
     */
    override suspend fun fetchJsonAmzpp(context: Context, url: String): JsonObject? {
        // Follows the same fetch and decrypt path as fetchJson, but an HTTP error, an empty body,
        // a decrypt failure and an exception all return null, told apart only in the log.
        return try {
            val response = restApi.fetchJsonFromUrl(url)
            if (response.isSuccessful) {
                val encryptedData: String? = response.body()?.string()
                if (encryptedData.isNullOrEmpty()) {
                    Log.e(TAG, "Response body is null")
                    return null
                }
                try {
                    val secretKey = EncryptionUtils.getSecretKey(context)
                    EncryptionUtil.decryptAndDecompress(encryptedData, secretKey)
                } catch (e: Exception) {
                    Log.d(
                        TAG,
                        "Error decrypting or decompressing config: ${e.message}"
                    )
                    null
                }
            } else {
                Log.e(TAG, "Failed to fetch JSON: ${response.errorBody()?.string()}")
                return null
            }
        } catch (e: SocketTimeoutException) {
            Log.d(TAG, "SocketTimeoutException: ${e.message}")
            null
        } catch (e: kotlin.coroutines.cancellation.CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.d(TAG, "Exception: ${e.message}")
            null
        }
    }

    /**
     * Fetches a JSON object from the given URL using Retrofit.
     *
     * @param url The URL to fetch the JSON object from.
     * @return The fetched JSON object or null if the request fails.
     */
    override suspend fun fetchJsonTargeting(context: Context, url: String): JsonObject? {
        // Follows the same steps as fetchJsonAmzpp, so a failed status, empty body, decrypt error
        // or exception all give null.
        return try {
            val response = restApi.fetchJsonFromUrl(url)
            if (response.isSuccessful) {
                val encryptedData: String? = response.body()?.string()
                if (encryptedData.isNullOrEmpty()) {
                    Log.e(TAG, "Response body is null")
                    return null
                }
                try {
                    val secretKey = EncryptionUtils.getSecretKey(context)
                    EncryptionUtil.decryptAndDecompress(encryptedData, secretKey)
                } catch (e: Exception) {
                    Log.d(
                        TAG,
                        "Error decrypting or decompressing config: ${e.message}"
                    )
                    null
                }
            } else {
                Log.e(TAG, "Failed to fetch JSON: ${response.errorBody()?.string()}")
                return null
            }
        } catch (e: SocketTimeoutException) {
            Log.d(TAG, "SocketTimeoutException: ${e.message}")
            null
        } catch (e: kotlin.coroutines.cancellation.CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.d(TAG, "Exception: ${e.message}")
            null
        }
    }
}
