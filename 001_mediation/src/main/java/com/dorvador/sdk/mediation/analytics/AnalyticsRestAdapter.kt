package com.dorvador.sdk.mediation.analytics

import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Both uploads suspend; callers branch on the returned response.
 */
interface AnalyticsRestAdapter {
    suspend fun logEvent(event: List<Event>): Response<ResponseBody>?

    suspend fun recordTrackers(url: String): ResponseBody?
}
