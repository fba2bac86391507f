/*
 * Handles one finished load while waiting for the highest-priority result. It drops that load from
 * the pending list first. A success is then cached for the placement, and any other result resumes
 * waiting over the remaining loads.
 */
package com.dorvador.sdk.mediation

import kotlinx.coroutines.Deferred

internal class AwaitHighestPriorityAdResultAction(
    private val pending: MutableList<Deferred<AdResult<CacheEntry>>>,
    private val deferred: Deferred<AdResult<CacheEntry>>,
    private val placement: Placement,
    private val attempt: Int,
    private val callback: (suspend (AdResult<CacheEntry>) -> Unit),
    private val manager: DorvaDorMediationManager,
) : suspend (AdResult<CacheEntry>) -> Unit {

    override suspend operator fun invoke(adResult: AdResult<CacheEntry>) {
        pending.remove(deferred)
        when (adResult) {
            is AdSuccess -> {
                AdsCache.putAd(placement.id, adResult.data)
                // Only attempt 0 passes the success to the callback.
                if (attempt == 0) {
                    callback.invoke(adResult)
                }
            }

            else -> {
                manager.awaitHighestPriorityAdResult(placement, pending, callback)
            }
        }
    }
}
