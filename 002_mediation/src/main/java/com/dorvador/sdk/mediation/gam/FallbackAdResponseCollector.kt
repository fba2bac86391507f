package com.dorvador.sdk.mediation.gam

/**
 * Tracks N parallel S2S carousel slot loads and delivers the combined
 * ad responses once all slots have resolved (success or failure).
 */
internal class FallbackAdResponseCollector(
    private val expectedCount: Int,
    private val collectedResponses: MutableList<String>,
    private val onSuccess: (List<String>) -> Unit,
    private val onFailure: () -> Unit
) {
    private var receivedCount = 0

    fun recordSuccess(adResponse: String) {
        // Appends to the caller-supplied list, so any entries already in it are delivered with
        // these fallback responses.
        collectedResponses.add(adResponse)
        onSlotResolved()
    }

    fun recordFailure() {
        onSlotResolved()
    }

    private fun onSlotResolved() {
        receivedCount++
        if (receivedCount >= expectedCount) deliver()
    }

    private fun deliver() {
        // onFailure fires only when that shared list has no entries at all.
        if (collectedResponses.isEmpty()) onFailure() else onSuccess(collectedResponses)
    }
}
