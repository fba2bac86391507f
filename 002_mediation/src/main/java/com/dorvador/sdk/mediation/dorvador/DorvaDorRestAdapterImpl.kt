/*
 * Sends ad requests through a Retrofit service, built once on first use, whose base URL is the
 * configured endpoint or a fixed default; getAd forwards the parameter map unchanged.
 */
package com.dorvador.sdk.mediation.dorvador

import com.dorvador.sdk.mediation.DorvaDor
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object DorvaDorRestAdapterImpl : DorvaDorRestAdapter {

    var BASE_URL = DorvaDor.adConfigurationProvider?.adConfiguration?.config?.dorvaDorEndPointUrl ?: "https://adreq.dorvador.tech/"

    /**
     * Lazy, so BASE_URL is read at the first getAd call; reassigning it after that has no effect
     * on requests.
     */
    private val restApi: DorvaDorApiService by lazy {

        val httpClient = OkHttpClient.Builder()

        val retrofit = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(httpClient.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        retrofit.create(DorvaDorApiService::class.java)
    }

    override suspend fun getAd(params: Map<String, Any>): Response<AdResponse>? {
        return restApi.getAd(params = params)
    }
}
