/*
 * Fetches one ad over REST and maps the reply to a Result. getAd runs the call through
 * suspendSafeExecute and hands the response to processResponse, which yields Success with the
 * first ad, its tracking URLs decoded, or Failure with an AdError. Tracking URLs are recorded
 * through the injected analytics manager.
 */
package com.dorvador.sdk.mediation.dorvador

import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.analytics.AnalyticsRestManager
import java.net.URLDecoder
import retrofit2.Response

class AdRestManagerImpl(
    private val analyticsRestManager: AnalyticsRestManager,
) : DorvaDorRestManager {
    private fun processResponse(response: Response<AdResponse?>?): Result<Ad> {
        return try {
            // A missing response object is treated as a network failure with code 510.
            if (response == null) {
                return Failure(AdError(510, "Network connection error"))
            }

            if (response.isSuccessful) {
                response.body()?.let { adResponse ->
                    if (adResponse.success) {
                        // A successful reply with an empty ads list is reported as no fill, code
                        // 3.
                        if (adResponse.ads.isEmpty()) {
                            return Failure(
                                AdError(3, "No fill"),
                            )
                        }
                        // Only the first ad is returned; any further ads in the list are ignored.
                        return Success(adResponse.ads[0].copy(
                            tracking = decodeTrackingUTF8(adResponse.ads[0].tracking)
                        ))
                    } else {
                        // API returned success: false with error details
                        return Failure(
                            AdError(
                                code = adResponse.error?.code ?: 0,
                                message = adResponse.error?.message ?: "Request failed",
                            ),
                        )
                    }
                } ?: return Failure(
                    AdError(
                        code = response.code(),
                        message = "Request failed with code: ${response.code()}",
                    ),
                )
            } else {
                // HTTP error statuses pass through as the AdError code, so a 404 gives code 404.
                return Failure(
                    AdError(
                        code = response.code(),
                        message = "Request failed with code: ${response.code()}",
                    ),
                )
            }
        } catch (e: Exception) {
            // Any exception while reading the response, including a malformed escape rejected by
            // URLDecoder, becomes code 500 with the exception's message.
            return Failure(
                AdError(
                    500,
                    "Error processing response: ${e.message}",
                ),
            )
        }
    }

    /**
     * Builds a new Tracking whose click and impression URLs are each decoded as UTF-8, so
     * "a%2Fb+c" becomes "a/b c"; null lists stay null.
     */
    private fun decodeTrackingUTF8(tracking: Tracking?): Tracking? {
        if (tracking == null) {
            return null
        }
        return Tracking(click = tracking.click?.map {
            val decodedString = URLDecoder.decode(it, "UTF-8")
            decodedString
        }, impression = tracking.impression?.map {
            val decodedString = URLDecoder.decode(it, "UTF-8")
            decodedString
        })
    }

    /**
     * Loads an ad for the given request parameters; the response, which may be null, is mapped by
     * processResponse.
     */
    override suspend fun getAd(params: Map<String, Any>): Result<Ad> {
        val response = suspendSafeExecute({
            DorvaDorRestAdapterImpl.getAd(params = params)
        })
        return processResponse(response)
    }

    /**
     * Delegates directly to the analytics manager; the URL is not decoded or checked here.
     */
    override fun recordTrackingUrl(url: String) {
        analyticsRestManager.recordTrackers(url)
    }
}
