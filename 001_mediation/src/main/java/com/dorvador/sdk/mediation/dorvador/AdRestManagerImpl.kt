/*
 * Fetches an ad through the shared Retrofit API, turns the raw HTTP reply into a Result, and hands
 * tracking URLs to the analytics manager. getAd wraps the call in suspendSafeExecute, and
 * toAdResult then sorts the reply into one of these cases: null, non-2xx, empty body,
 * server-reported failure, no ads, or a first ad whose tracking URLs are URL-decoded. Any
 * exception thrown while sorting the reply becomes a 500 Failure.
 */
package com.dorvador.sdk.mediation.dorvador

import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.analytics.AnalyticsRestManager
import com.dorvador.sdk.mediation.analytics.AnalyticsRestManagerImpl
import retrofit2.Response

internal class AdRestManagerImpl(
    analyticsRestManager: AnalyticsRestManagerImpl
) : DorvaDorRestManager {

    private val analyticsRestManager: AnalyticsRestManager = analyticsRestManager

    override suspend fun getAd(params: Map<String, Any>): Result<Ad> {
        val response = suspendSafeExecute {
            DorvaDorRestAdapterImpl.restApi.getAd(params = params)
        }
        return response.toAdResult()
    }

    override fun fireTrackingUrl(url: String) {
        analyticsRestManager.recordTrackers(url)
    }

    private fun Response<AdResponse>?.toAdResult(): Result<Ad> {
        return try {
            when {
                // This case is checked first so that the later branches can call code() and body()
                // on a non-null Response.
                this == null -> Failure(
                    AdError(
                        errorCode = 510,
                        errorMessage = "Network connection error"
                    )
                )

                !isSuccessful -> Failure(
                    AdError(
                        errorCode = code(),
                        errorMessage = "Request failed with code: ${code()}"
                    )
                )

                else -> {
                    val body = this.body()
                    // A 2xx reply with no parsed body reuses the HTTP status as the error code;
                    // for example, a 204 reply gives code 204.
                    if (body == null) {
                        Failure(
                            AdError(
                                errorCode = code(),
                                errorMessage = "Request failed with code: ${code()}"
                            )
                        )
                    } else {
                        if (body.success) {
                            // A successful reply with an empty ad list is reported as no fill
                            // rather than as a server error.
                            if (body.ads.isEmpty()) {
                                Failure(
                                    AdError(
                                        errorCode = 3,
                                        errorMessage = "No fill"
                                    )
                                )
                            } else {
                                // Only the first ad is used, and any further ads in the list are
                                // dropped.
                                val ad = body.ads[0]
                                // Click and impression URLs are decoded as UTF-8, so "%3A" becomes
                                // ":" and "+" becomes a space. A null list stays null, and a
                                // malformed escape throws and is handled by the catch below.
                                val decodedTracking = ad.tracking?.let { tracking ->
                                    Tracking(
                                        click = tracking.click?.map { java.net.URLDecoder.decode(it, "UTF-8") },
                                        impression = tracking.impression?.map {
                                            java.net.URLDecoder.decode(
                                                it,
                                                "UTF-8"
                                            )
                                        }
                                    )
                                }
                                Success(ad.copy(tracking = decodedTracking))
                            }
                        } else {
                            // When success is false, the server error's code and message are used,
                            // falling back to code 0 and "Request failed" when the error or its
                            // message is null.
                            Failure(
                                body.error?.let {
                                    AdError(
                                        errorCode = it.code,
                                        errorMessage = it.message ?: "Request failed"
                                    )
                                }
                                    ?: AdError(errorCode = 0, errorMessage = "Request failed")
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Failure(
                AdError(
                    errorCode = 500,
                    errorMessage = "Error processing response: ${e.message}"
                )
            )
        }
    }
}
