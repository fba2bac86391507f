/*
 * Retrofit interface for one suspending GET to v1/rapi; every map entry becomes a query parameter,
 * and the raw Response keeps the HTTP status visible.
 */
package com.dorvador.sdk.mediation.dorvador

import androidx.annotation.Keep
import kotlin.jvm.JvmSuppressWildcards
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.QueryMap

@Keep
internal interface DorvaDorApiService {
    @Headers("Content-Type: application/json")
    @GET("v1/rapi")
    @JvmSuppressWildcards
    suspend fun getAd(
        @QueryMap params: Map<String, Any>
    ): Response<AdResponse>
}
