/*
 * Retrofit contract: logEvent posts an event batch as JSON with a client-secret header, and
 * recordEvent sends a GET to a full URL given at call time.
 */
package com.dorvador.sdk.mediation.analytics

import androidx.annotation.Keep
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

@Keep
interface AnalyticsApiService  {

    @Headers("Content-Type: application/json")
    @POST("v1/sdklog")
    suspend fun logEvent(@Header("X-Client-Secret") clientSecretKey : String, @Body events: List<Event>): Response<ResponseBody>?

    @GET
    suspend fun recordEvent(@Url fallbackUrl : String): ResponseBody?
}
