/*
 * Sends analytics event batches and tracker URL hits through a Retrofit service that uses a Gson
 * converter. The endpoint can be switched at runtime with updateLoggingEndpoint, which rebuilds
 * the service. baseUrl and restApi are volatile, so the upload methods read the current service
 * without locking.
 */
package com.dorvador.sdk.mediation.analytics

import android.util.Log
import com.dorvador.sdk.mediation.dorvador.suspendSafeExecute
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit

internal object AnalyticsRestAdapterImpl : AnalyticsRestAdapter {

    private const val DEFAULT_BASE_URL = "https://logs.analytics-service.example/"

    @Volatile
    private var baseUrl: String = DEFAULT_BASE_URL

    @Volatile
    private var restApi: AnalyticsApiService = createRestApi(DEFAULT_BASE_URL)

    /**
     * All three timeouts are 3 seconds, and retries on connection failure are off, so an
     * unreachable host fails fast.
     */
    private fun createRestApi(baseUrl: String): AnalyticsApiService {
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(3000, TimeUnit.MILLISECONDS)
            .readTimeout(3000, TimeUnit.MILLISECONDS)
            .writeTimeout(3000, TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(false)
            .build()
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        return retrofit.create(AnalyticsApiService::class.java)
    }

    fun updateLoggingEndpoint(loggingEndpoint: String?) {
        // A null, empty or blank endpoint such as "  " resolves to DEFAULT_BASE_URL. Retrofit
        // rejects a base URL that does not end in "/".
        val resolved = loggingEndpoint?.takeIf { it.isNotBlank() } ?: DEFAULT_BASE_URL
        // Unlocked fast path for the common case where the endpoint is unchanged.
        if (resolved == baseUrl) return
        synchronized(this) {
            // Rechecked under the lock so two callers racing with the same new URL build only one
            // service.
            if (resolved != baseUrl) {
                // restApi is written before baseUrl, so a thread that sees the new baseUrl on the
                // fast path also sees the new service.
                restApi = createRestApi(resolved)
                baseUrl = resolved
            }
        }
    }

    override suspend fun logEvent(event: List<Event>): Response<ResponseBody>? {
        return suspendSafeExecute {
            restApi.logEvent("<LOGGING_API_KEY>", event)
        }
    }

    /**
     * Timeouts and any other exception are logged and turned into an empty body, so callers cannot
     * tell a failure from an empty reply.
     */
    override suspend fun recordTrackers(url: String): ResponseBody? {
        return try {
            restApi.recordEvent(url)
        } catch (e: SocketTimeoutException) {
            Log.d("AnalyticsRestAdapter","SocketTimeoutException: ${e.message}")
            ResponseBody.create(null, "")
        } catch (e: Exception) {
            Log.d("AnalyticsRestAdapter","Exception: ${e.message}")
            ResponseBody.create(null, "")
        }
    }
}
