/*
 * Sends analytics events and tracker payloads over HTTP through a Retrofit service built on an
 * OkHttp client with 3-second connect, read and write timeouts and no connection retry. The
 * service is built at initialisation against the default base URL and rebuilt when setBaseUrl
 * receives a different one. Both fields are volatile, so callers see the newest service without
 * locking. logEvent wraps its call in suspendSafeExecute, while recordTrackers catches exceptions
 * itself.
 */
package com.dorvador.sdk.mediation.analytics

import android.util.Log
import com.dorvador.sdk.mediation.dorvador.suspendSafeExecute
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object AnalyticsRestAdapterImpl : AnalyticsRestAdapter {
    private const val DEFAULT_BASE_URL = "https://logs.analytics.example/"

    private const val STATS_TOKEN = "msdfvisan231uiemfwrog2132323trvsidckvfergwoda21321ics123121vfregwfas"

    @Volatile
    private var baseUrl: String = DEFAULT_BASE_URL

    @Volatile
    private var apiService: AnalyticsApiService

    init {
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(3000, TimeUnit.MILLISECONDS)
            .readTimeout(3000, TimeUnit.MILLISECONDS)
            .writeTimeout(3000, TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(false)
            .build()

        apiService = Retrofit.Builder()
            .baseUrl(DEFAULT_BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(AnalyticsApiService::class.java)
    }

    fun setBaseUrl(baseUrl: String?) {
        // Null or blank input falls back to the default, so setBaseUrl("  ") resets the service to
        // the default URL.
        val normalizedBaseUrl = baseUrl?.takeUnless { it.isBlank() } ?: DEFAULT_BASE_URL
        if (normalizedBaseUrl == this.baseUrl) return
        synchronized(this) {
            // Rechecked under the lock because another thread may have stored the same URL between
            // the unlocked check and taking the lock, which would otherwise rebuild the service
            // twice.
            if (normalizedBaseUrl == this.baseUrl) return
            val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(3000, TimeUnit.MILLISECONDS)
                .readTimeout(3000, TimeUnit.MILLISECONDS)
                .writeTimeout(3000, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)
                .build()

            apiService = Retrofit.Builder()
                .baseUrl(normalizedBaseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(AnalyticsApiService::class.java)
            // Set last, after the new service is stored, so the equality checks above never match
            // a URL whose service is not yet in place.
            this.baseUrl = normalizedBaseUrl
        }
    }

    override suspend fun logEvent(events: List<Event>): Response<ResponseBody>? =
        suspendSafeExecute { apiService.logEvent(STATS_TOKEN, events) }

    override suspend fun recordTrackers(payload: String): ResponseBody? {
        try {
            return apiService.recordEvent(payload)
        } catch (e: SocketTimeoutException) {
            Log.d("AnalyticsRestAdapter", "SocketTimeoutException: ${e.message}")
            return "".toResponseBody()
        } catch (e: Exception) {
            Log.d("AnalyticsRestAdapter", "Exception: ${e.message}")
            return "".toResponseBody()
        }
    }
}
