package com.dorvador.sdk.mediation.gam

import androidx.annotation.Keep
import okhttp3.ResponseBody
import retrofit2.Response

@Keep
interface GAMAdRestAdapter  {
    /**
     * Executes the ad fetch request.
     *
     * @param params Query map containing the ad parameters
     */
    suspend fun fetchAd(params: @JvmSuppressWildcards Map<String, String>): Response<ResponseBody>
}
