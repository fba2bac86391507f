package com.dorvador.sdk.mediation.gam

/**
 * Tracks N parallel S2S carousel slot loads and delivers the final result
 * once all slots have resolved (success or failure).
 *
 * Per-slot failures are silently dropped. If at least one slot succeeded,
 * [onSuccess] is called with the collected items; if every slot failed,
 * [onFailure] is called instead of [onSuccess] firing with an empty list.
 */
internal class CarouselLoadCollector<T>(
    private val expectedCount: Int,
    private val onSuccess: (List<T>) -> Unit,
    private val onFailure: () -> Unit
) {
    private val results = mutableListOf<T>()
    private var receivedCount = 0

    fun recordSuccess(item: T) {
        results.add(item)
        onSlotResolved()
    }

    fun recordFailure() {
        onSlotResolved()
    }

    private fun onSlotResolved() {
        // Delivery fires on the call that brings receivedCount to expectedCount, counting
        // successes and failures alike; for example, 3 slots with 1 failure deliver 2 items.
        receivedCount++
        if (receivedCount >= expectedCount) deliver()
    }

    private fun deliver() {
        if (results.isEmpty()) onFailure() else onSuccess(results)
    }
}
