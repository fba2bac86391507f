package com.dorvador.sdk.mediation.liftoff

import android.util.Log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Adapts Retrofit's callback to two lambdas; error does nothing unless a handler is passed.
 */
internal fun <T> Call<T>.enqueue(error: (Throwable) -> Unit = {}, success: (T?) -> Unit) =
    enqueue(object : Callback<T> {
        override fun onResponse(
            call: Call<T>, response: Response<T>) { if (response.code() == 204) {
            // HTTP 204 (no content) is reported as an error
            error (Throwable(response.code().toString()))
        } else if (!response.isSuccessful) {
            // A non-2xx status is reported as an error
            error (Throwable(response.code().toString()))
        } else {
            // Any other successful status reaches success.
            success(response.body())
        }
        }
        override fun onFailure(call: Call<T>, t: Throwable) {
            error(t)
            Log.e("Response Failure",t.message.toString())
        }
    })
