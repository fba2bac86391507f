package com.dorvador.sdk.mediation.liftoff

import androidx.annotation.Keep
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Retrofit interface of Liftoff's OpenRTB bid endpoint; LiftoffApiService builds it on its BASE_URL.
 */
@Keep
internal interface LiftoffApi {
    @Headers("x-openrtb-version: 2.5")
    @POST("/")
    fun getAd(@Body body: LiftoffAdRequest): Call<LiftoffAdResponse>
}
