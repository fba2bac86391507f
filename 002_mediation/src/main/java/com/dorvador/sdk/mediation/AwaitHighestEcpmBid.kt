/*
 * Picks the winning header-bidding result among bids loaded concurrently.
 */
package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.util.log
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.awaitAll

// Logs every failed bid and returns the successful one with the highest eCPM.
internal suspend fun awaitHighestEcpmBid(
    deferredList: List<Deferred<AdResult<CacheEntry>>>
): AdResult<CacheEntry> {
    // Waits for every bid; if any deferred throws, awaitAll rethrows and nothing is picked.
    val results = deferredList.awaitAll()
    results.forEach { errorResult ->
        val error = (errorResult as? AdFailure)?.error
        if (error != null) {
            // Failures without a message are not logged.
            error.errorMessage?.let { message ->
                log(
                    event = message,
                    name = "${error.errorCode}"
                )
            }
        }
    }
    // When no bid succeeded, the result is an AdFailure with code 4.
    return results
        .filterIsInstance<AdSuccess<CacheEntry>>()
        .maxByOrNull {
            val success = it
            val ecpm = success.data.ad.eCPM
            log(event = "${success.data.ad.eCPM}", name = success.data.ad.sdk.name)

            // A missing eCPM ranks as 0.0 and ties keep the earlier bid; for example, eCPMs 1.2,
            // null and 3.5 pick the 3.5 bid.
            ecpm ?: 0.0
        } ?: AdFailure(
        AdError(
            errorCode = 4,
            errorMessage = "No fill from header bidding partner"
        )
    )
}
