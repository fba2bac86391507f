/*
 * Handles one finished ad load from a shared list of pending loads; a success is cached by
 * placement id, and a failure makes the manager await the loads still left.
 */
package com.dorvador.sdk.mediation

import kotlinx.coroutines.Deferred

internal class AwaitHighestPriorityAdResultCallback<T : CacheEntry>(
    private val list: MutableList<Deferred<AdResult<T>>>,
    private val deferred: Deferred<AdResult<T>>,
    private val placement: Placement,
    private val index: Int,
    private val function: suspend (AdResult<T>) -> Unit,
    private val manager: DorvaDorMediationManager
) : suspend (AdResult<T>) -> Unit {
    override suspend fun invoke(result: AdResult<T>) {
        list.remove(deferred)
        if (result is AdSuccess) {
            AdsCache.put(placement.id, result.data)
            // Later successes are only cached.
            if (index == 0) function.invoke(result)
        } else
            manager.awaitHighestPriorityAdResult(placement, list, function)
    }
}
