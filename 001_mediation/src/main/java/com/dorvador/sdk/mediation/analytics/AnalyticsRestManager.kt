/*
 * Declares fire-and-forget event and tracker uploads plus a suspending upload that returns its
 * result.
 */
package com.dorvador.sdk.mediation.analytics

interface AnalyticsRestManager {
    fun logEvent(vararg event: Event)

    suspend fun logEventSynchronously(events: List<Event>): EventUploadResult

    fun recordTrackers(url: String)
}
