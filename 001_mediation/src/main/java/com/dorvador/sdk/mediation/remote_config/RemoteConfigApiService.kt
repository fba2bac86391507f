/*
 * Declares one Retrofit GET whose full target URL is given on each call and which returns the
 * unparsed response.
 */
package com.dorvador.sdk.mediation.remote_config

import androidx.annotation.Keep
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

@Keep
internal interface RemoteConfigApiService {
    @GET
    suspend fun fetchJsonFromUrl(@Url url: String): Response<ResponseBody>
}
