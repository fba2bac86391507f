/*
 * Holds one shared Retrofit service for the ad API. Its base URL is read once, when the companion
 * object initializes, from the ad configuration provider, with a fixed default if any step of that
 * chain is null.
 */
package com.dorvador.sdk.mediation.dorvador

import com.dorvador.sdk.mediation.DorvaDor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Implementation of [DorvaDorRestAdapter].
 */
internal class DorvaDorRestAdapterImpl : DorvaDorRestAdapter {

  companion object {
    val endPointUrl: String =
      DorvaDor.getAdConfigurationProvider()?.getAdConfiguration()?.config?.dorvaDorEndPointUrl
        ?: "https://ads.mediation.example/"

    /**
     * Kotlin's default lazy builds the service once, on first access, and every later caller
     * shares that instance.
     */
    val restApi: DorvaDorApiService by lazy {
      Retrofit.Builder()
        .baseUrl(endPointUrl)
        .client(OkHttpClient.Builder().build())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(DorvaDorApiService::class.java)
    }
  }
}
